package com.galbero.webcontrol.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun WebControlTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
