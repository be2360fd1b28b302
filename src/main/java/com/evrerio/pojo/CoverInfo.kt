/*
 * Pairs a view, held weakly so it can be collected, with an area.
 */
package com.evrerio.pojo

import android.view.View
import java.lang.ref.WeakReference

data class CoverInfo(val weakReference : WeakReference<View>, val area: Int)
