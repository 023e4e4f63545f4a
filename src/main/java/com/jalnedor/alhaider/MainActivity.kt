/*
 * A bare activity with no body. The file-share notification opens it.
 */
package com.jalnedor.alhaider

import android.app.Activity

class MainActivity : Activity()
