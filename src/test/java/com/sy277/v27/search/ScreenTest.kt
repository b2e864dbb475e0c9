/*
 * Test base for the search screen. StandIn makes sure a local server answers on the configured
 * port. Each test then launches JPSearchActivity through ActivityScenario and drives it with a
 * Compose rule attached to whatever activity is on screen. The activity, its SearchVM and the
 * search box are reached through the static JPSearchActivity.activity and SearchEditor.edit, so
 * they refer to the most recently created screen. icons keeps clickable nodes without text:
 * hasText with an empty substring matches any node with text, and the negation leaves the rest.
 */
package com.sy277.v27.search

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sy277.app.R
import com.sy277.v27.JPSearchActivity
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import java.io.File
import java.net.Socket
import java.net.URL

/** Starts the stand-in server of stubs/ once, on the port that R.string.search_server names. */
object StandIn : ExternalResource() {
    override fun before() {
        val port = URL(ApplicationProvider.getApplicationContext<Application>().getString(R.string.search_server)).port
        // A server that is already listening, whether from an earlier test class in the same JVM
        // or started by hand, is reused.
        if (answers(port)) return
        val java = File(System.getProperty("java.home"), "bin/java").path
        // Runs the single Java source file directly with the JDK's own java launcher, passing it
        // the port.
        val process = ProcessBuilder(java, "stubs/SearchServer.java", "$port")
            .redirectErrorStream(true).redirectOutput(File("target/stand-in.log")).start()
        // The server process lives until the JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val end = System.currentTimeMillis() + 30_000
        // Polls until a connection succeeds, and fails after 30 s or as soon as the process has
        // died.
        while (!answers(port)) check(System.currentTimeMillis() < end && process.isAlive) { "stand-in server did not start" }
    }

    /**
     * A successful TCP connect to localhost is taken to mean the server is up.
     */
    private fun answers(port: Int) = runCatching { Socket("127.0.0.1", port).close() }.isSuccess
}

/** Opens JPSearchActivity against the stand-in server and works it as a person would. */
abstract class ScreenTest {
    /**
     * Order 0 starts the server before the Compose rule sets up.
     */
    @get:Rule(order = 0) val server = StandIn
    /**
     * An empty rule, because ActivityScenario, not the rule, starts the activity.
     */
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    lateinit var scenario: ActivityScenario<JPSearchActivity>
    val activity get() = JPSearchActivity.activity!!
    /**
     * Uses the same ViewModelStore and default factory as the activity's viewModels(), so this is
     * the instance the screen uses.
     */
    val vm get() = ViewModelProvider(activity)[SearchVM::class.java]
    val box get() = SearchEditor.edit!!

    /** The view-model factory keeps the first test's Application: each test's SearchVM gets its own. */
    @Before
    fun newApplication() {
        // _instance is looked up by name, so it must match the private field of the lifecycle
        // library in use.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    @After
    fun close() = scenario.close()

    /** Opens the screen with the given type and waits for the server's hot block. */
    fun open(type: Int = 0) {
        val intent = Intent(ApplicationProvider.getApplicationContext(), JPSearchActivity::class.java)
        scenario = ActivityScenario.launch(intent.putExtra(JPSearchActivity.EXTRA_TYPE, type))
        waitFor("热门搜索")
    }

    fun restart() {
        scenario.close()
        open()
    }

    fun type(text: String) = rule.runOnIdle { box.setText(text) }

    fun search(text: String) {
        type(text)
        // onNodeWithText matches the whole text by default, so 搜索历史 is not taken for the 搜索
        // button.
        rule.onNodeWithText("搜索").performClick()
    }

    /**
     * Unlike onNodeWithText, this does not throw when there are no matches or several.
     */
    fun shows(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** Waits for work off the main thread, whose replies run only as the rule moves the clocks on. */
    fun until(condition: () -> Boolean) = rule.waitUntil(10_000) {
        // Each poll moves the clock one frame and drains idle work; waitUntil throws after 10 000
        // ms if the condition never holds.
        rule.mainClock.advanceTimeByFrame()
        rule.waitForIdle()
        condition()
    }

    fun waitFor(text: String) = until { shows(text) }

    /** The clickable images, in the order of the screen: back, clear, then the history's delete icon. */
    fun icons() = rule.onAllNodes(hasClickAction() and !hasText("", substring = true))
}
