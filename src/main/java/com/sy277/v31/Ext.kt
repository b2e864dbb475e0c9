/*
 * Shared Compose helpers: T sets the app's text style, and click adds a tap without a ripple. The
 * overloads that take a Composer, changed flags and a mask let code holding a Composer call these
 * helpers. They do so through runComposable, which invokes the @Composable lambda as (Composer,
 * Int) -> R with 0 as the changed flags, whatever the caller was given.
 */
package com.sy277.v31

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.sy277.jp.c2

/**
 * The default size for T in sp; the masked overload also falls back to it.
 */
private const val T_TEXT_SIZE = 14

/** A line of text in the app's style: colour, size in sp, bold, and one line with an ellipsis. */
@Composable
fun T(
    text: String,
    modifier: Modifier = Modifier,
    textColor: Color = c2,
    textSize: Int = T_TEXT_SIZE,
    bold: Boolean = false,
    singleLine: Boolean = false,
) {
    // Without singleLine there is no line limit, so the ellipsis never shows. A null fontWeight
    // keeps the weight of the surrounding text style.
    Text(
        text = text,
        modifier = modifier,
        color = textColor,
        fontSize = textSize.sp,
        fontWeight = if (bold) FontWeight.Bold else null,
        maxLines = if (singleLine) 1 else Int.MAX_VALUE,
        overflow = TextOverflow.Ellipsis,
    )
}

/** Click without a ripple. */
@Composable
fun Modifier.click(onClick: () -> Unit): Modifier =
    clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick)

/** Runs a composable on the given composer, as the compiled call of a composable function does. */
@Suppress("UNCHECKED_CAST")
internal fun <R> Composer.runComposable(content: @Composable () -> R): R =
    (content as (Composer, Int) -> R)(this, 0)

/** click in its compiled form: the composer, its changed flags. */
@JvmName("clickOn")
fun Modifier.click(onClick: () -> Unit, composer: Composer, changed: Int): Modifier =
    composer.runComposable { click(onClick) }

/** T in its compiled form: the composer, its changed flags, and a mask of the parameters left to their defaults. */
@JvmName("TOn")
fun T(
    text: String, modifier: Modifier, textColor: Color, textSize: Int, bold: Boolean, singleLine: Boolean,
    composer: Composer, changed: Int, mask: Int,
) = composer.runComposable {
    // Bit 8 restores size 14, and bits 16 and 32 force bold and singleLine to false; other bits
    // are not read. For example, mask 40 (32 + 8) gives size 14, the given bold, and no line
    // limit.
    T(
        text, modifier, textColor,
        if (mask and 8 != 0) T_TEXT_SIZE else textSize,
        mask and 16 == 0 && bold,
        mask and 32 == 0 && singleLine,
    )
}
