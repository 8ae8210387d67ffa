// Stand-in for the app maker's Lottie wrapper: a plain subclass of the served Lottie view, for XML.
package com.solnero.animation.lottie

import android.content.Context
import android.util.AttributeSet

class LottieAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.airbnb.lottie.LottieAnimationView(context, attrs)
