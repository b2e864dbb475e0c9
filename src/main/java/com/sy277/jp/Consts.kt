/*
 * Colours as ARGB hex values and the 22 dp rounded shape that the search screen's tabs, chips,
 * rows and history entries all share.
 */
package com.sy277.jp

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

val c2 = Color(0xFF222222)
val white = Color.White
val CF8F9FB = Color(0xFFF8F9FB)
val CC = Color(0xFFCCCCCC)
val c80 = Color(0xFF808080)
val cFF5342 = Color(0xFFFF5342)

val RCS22 = RoundedCornerShape(22.dp)
