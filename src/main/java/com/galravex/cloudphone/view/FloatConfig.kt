package com.galravex.cloudphone.view

import com.galravex.cloudphone.bean.SDKLoginResultBean
import sdk.common.util.DensityUtil

/** The float ball's look: size in px, side, height on the screen (0..1), scales and alphas. */
data class FloatConfig(
    var size: Int = DensityUtil.dp2px(60f),
    var isLeft: Boolean = true,
    var position: Float = 0.4f,
    var highlightScale: Float = 1.0f,
    var collapseScale: Float = 1.0f,
    var collapsedVisibleScale: Float = 0.5f,
    var highlightAlpha: Float = 1.0f,
    var collapseAlpha: Float = 0.5f
) {
    companion object {
        /** The init answer's settings; each one it leaves out keeps its default. */
        fun fromBean(bean: SDKLoginResultBean.FloatConfigBean): FloatConfig {
            val defaults = FloatConfig()
            return FloatConfig(
                bean.initSize?.let { DensityUtil.dp2px(it.toFloat()) } ?: defaults.size,
                bean.isLeft ?: defaults.isLeft,
                bean.position?.toFloat() ?: defaults.position,
                bean.highLightScale?.toFloat() ?: defaults.highlightScale,
                bean.collapseScale?.toFloat() ?: defaults.collapseScale,
                bean.collapsedVisibleScale?.toFloat() ?: defaults.collapsedVisibleScale,
                bean.highLightAlpha?.toFloat() ?: defaults.highlightAlpha,
                bean.collapseAlpha?.toFloat() ?: defaults.collapseAlpha
            )
        }
    }
}
