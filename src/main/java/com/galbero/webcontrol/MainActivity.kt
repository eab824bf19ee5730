/*
 * Waits three seconds, then passes the display's id and a /mnt/tmp PNG path named by the current
 * time to ImageUtil.screencap; the rest is a sample greeting composable and its preview.
 */
package com.galbero.webcontrol

import android.view.Display
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.galbero.util.ImageUtil
import com.galbero.webcontrol.ui.theme.WebControlTheme
import java.text.SimpleDateFormat
import kotlinx.coroutines.delay

suspend fun screenshot(format: SimpleDateFormat, display: Display) {
    delay(3000)

    // The name comes from the caller's format, so two calls within one formatted unit produce the
    // same path.
    val fileName = "/mnt/tmp/${format.format(System.currentTimeMillis())}.png"
    ImageUtil.screencap(display.displayId, fileName)
}

@Composable
fun Greeting(name: String) {
    Text(text = "Hello $name!")
}

@Preview(showBackground = true)
@Composable
fun DefaultPreview() {
    WebControlTheme {
        Greeting("Android")
    }
}
