/*
 * Measures the header's children by passing the incoming constraints, layout direction and
 * inline-DSL constraint set to Measurer2. It then returns a layout of the measured size. That
 * layout's placement block receives the same measurables and the map that performMeasure filled,
 * so placement uses exactly the placeables produced here.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.v27.search

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

internal class SearchConstraintLayoutMeasurePolicy(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer2,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Boolean>,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // The map is filled by performMeasure and then passed to the placement block, where
        // performLayout reads it.
        val placeableMap = LinkedHashMap<Measurable, Placeable>()
        // Read so that measuring follows changes of the content.
        contentTracker.value
        val size = measurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSet,
            measurables,
            placeableMap,
            optimizationLevel
        )
        // Read so that a remeasure request triggers a new measure pass.
        remeasureRequesterState.value
        // The width and height come straight from the measurer's result.
        return layout(
            size.width,
            size.height,
            placementBlock = SearchConstraintLayoutPlacement(measurer, measurables, placeableMap)
        )
    }
}
