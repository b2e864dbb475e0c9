/*
 * Places the header's children as the layout's placement block by handing the measurables and
 * their filled placeable map to Measurer2.performLayout inside the placement scope.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.v27.search

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

internal class SearchConstraintLayoutPlacement(
    private val measurer: Measurer2,
    private val measurables: List<Measurable>,
    private val placeableMap: MutableMap<Measurable, Placeable>,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(placementScope: Placeable.PlacementScope) {
        // performLayout is an extension that needs the measurer as its receiver, which is why the
        // call sits inside with.
        with(measurer) {
            placementScope.performLayout(measurables, placeableMap)
        }
    }
}
