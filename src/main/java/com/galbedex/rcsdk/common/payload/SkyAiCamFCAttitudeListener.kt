package com.galbedex.rcsdk.common.payload

/**
 * Angles arrive as integers scaled by 100; for example, 3000 means 30.0 degrees.
 */
interface SkyAiCamFCAttitudeListener {

    /**
     * 获取相机姿态
     * @param row         相机Roll轴角度，角度做了过零处理，解出来可直接加减，例如：30度（曝光完成后会回到隐私角），eulerAnglesx = row/100.0;
     * @param pitch       相机Pitch轴角度，同上
     * @param yaw         相机Yaw轴角度，同上
     * @param reserved    预留字段
     */
    fun onSkyAiCamFCAttitude(
        row: Int,
        pitch: Int,
        yaw: Int,
        reserved: Int
    )
}
