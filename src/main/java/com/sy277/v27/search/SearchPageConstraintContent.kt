/*
 * Renders the search-history header into a ConstraintLayoutScope that the caller owns: a bold
 * title, plus either a delete icon or, in delete mode, a "delete all" action, a thin divider and a
 * "done" action. Each call writes contentTracker, resets the scope, rebuilds every constraint, and
 * compares the scope's helpersHashCode before and after. If the hash changed, onHelpersChanged is
 * scheduled as a SideEffect. The caller shares deleteState, which picks the layout, and
 * vm.deleteAll is the only data action.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.v27.search

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.sy277.app.R
import com.sy277.jp.CC
import com.sy277.jp.c2
import com.sy277.jp.c80
import com.sy277.jp.cFF5342
import com.sy277.v31.T
import com.sy277.v31.click

/**
 * The caller passes in the scope and both states, so this class only draws into them and reports
 * changes.
 */
internal class SearchPageConstraintContent(
    private val contentTracker: MutableState<Unit>, // 内容变化追踪
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val vm: SearchVM,
    private val deleteState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // 触发 contentTracker 的变化
        contentTracker.value = Unit

        // 当重组的时候，需要手动清理ConstraintScope，后面的代码才会发生变化
        val currentHelpersHashCode = scope.helpersHashCode
        // The hash is read before this reset, so the comparison at the end sees any change made by
        // this rebuild.
        scope.reset()

        with(scope) {
            // All five refs are created on every call, but each branch constrains only some of
            // them: icon in normal mode, and delete, line and done in delete mode.
            val (title, icon, delete, line, done) = scope.createRefs()

            T(
                "搜索历史",
                Modifier.constrainAs(title) {
                    top.linkTo(parent.top, 18.dp)
                    start.linkTo(parent.start, 18.dp)
                },
                c2,
                15,
                true
            )

            // 删除模式：全部删除 / 完成
            if (deleteState.value) {
                T(
                    "全部删除",
                    Modifier
                        .constrainAs(delete) {
                            top.linkTo(title.top)
                            bottom.linkTo(title.bottom)
                            // The row is laid out from the right: done is pinned to the parent
                            // end, and delete sits 12dp left of done.
                            end.linkTo(done.start, 12.dp)
                        }
                        .click {
                            // Deleting all does not turn delete mode off; only "done" resets
                            // deleteState.
                            vm.deleteAll()
                        }
                        .padding(12.dp),
                    c80
                )

                Box(
                    modifier = Modifier
                        .constrainAs(line) {
                            top.linkTo(title.top)
                            bottom.linkTo(title.bottom)
                            // With a fixed width of 0.5dp between delete's end and done's start,
                            // the divider is centred in the 12dp gap, leaving 5.75dp on each side.
                            start.linkTo(delete.end)
                            end.linkTo(done.start)
                        }
                        .height(12.dp)
                        .width(0.5.dp)
                        .background(CC)
                )

                T(
                    "完成",
                    Modifier
                        .constrainAs(done) {
                            top.linkTo(title.top)
                            bottom.linkTo(title.bottom)
                            end.linkTo(parent.end, 6.dp)
                        }.click {
                            deleteState.value = false
                        }.padding(12.dp),
                    cFF5342
                )
            } else {
                // The image is sized to 32dp before the 6dp padding, so the visible icon is about
                // 20dp while the whole 32dp area takes clicks.
                Image(
                    painter = painterResource(id = R.mipmap.ic_game_search_delete),
                    modifier = Modifier
                        .size(32.dp)
                        .click {
                            // 开启删除模式
                            deleteState.value = true
                        }
                        .constrainAs(icon) {
                            top.linkTo(title.top)
                            bottom.linkTo(title.bottom)
                            end.linkTo(parent.end, 18.dp)
                        }
                        .padding(6.dp),
                    contentScale = ContentScale.FillBounds,
                    contentDescription = null
                )
            }
        }

        // 如果有新的辅助ID产生，则标记一下
        if (scope.helpersHashCode != currentHelpersHashCode) {
            // A SideEffect runs the callback after this composition is applied, so it is not
            // called in the middle of composing.
            SideEffect(onHelpersChanged)
        }
    }
}
