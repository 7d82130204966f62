package com.galbedex.rcsdk.common.payload

/**
 * This receives AI tracking, multi-target and landing results as raw integers.
 */
interface SkyAiCamMsgListener {
    /**
     * 获取AI识别结果
     * @param flag        0:结束跟踪 1：识别中 2：跟踪中 3：锁定中 4：锁定不到
     * @param videoType   当前视频流的分辨率
     * @param qua         置信度，0-9，锁定是99
     * @param x0,y0       跟踪目标框的左上角。
     * @param x1,y1       跟踪目标框的右下角。
     * @param gimbalRow   保护角，角度做了过零处理
     * @param gimbalPitch 平台的Pitch角
     * @param gimbalYaw   平台的YAW角
     * @param rawX0         目标的中心X值
     * @param rawY0         目标的中心Y值
     * @param rawX1         原始画面的X轴尺寸
     * @param rawY1         原始画面的Y轴尺寸
     * @param telemeter   距离
     */
    fun onSkyAiCamTarget(
        flag: TrackStatus,
        videoType: VideoStreamType,
        qua: Int,
        x0: Int,
        y0: Int,
        x1: Int,
        y1: Int,
        gimbalRow: Int,
        gimbalPitch: Int,
        gimbalYaw: Int,
        rawX0: Int,
        rawY0: Int,
        rawX1: Int,
        rawY1: Int,
        telemeter: Int
    )

    /**
     * 获取AI多目标识别结果
     * @param devid           设备ID
     * @param videoType        当前视频流的分辨率
     * @param num             识别到的目标总数，大于0查看单个目标信息
     * @param target          AI识别到的目标结构体数组（TRK_LocanDataDouble）
     */
    fun onSkyAiCamMultiTarget(
        devid: Int,
        videoType: VideoStreamType,
        num: Int,
        target: Array<AITarget>
    )

    /**
     * 获取精准降落坐标信息
     * @param dataCmd    目前只有识别状态下保留着样式
     * @param num        0,4,6,8 边框标记数量，例如0个就是没有标记，4个就是4个顶点   -1代表识别到的是普通二维码,并在pos1_x上扩大100显示
     * @param area1_x,y,yaw  （根据num不一定有关联）当前边框的横纵坐标 0-639/359（二维码方向：0-360）（条形码范围：0-99999999）
     * @param area2_x,y,yaw  （根据num不一定有关联）当前边框的横纵坐标   0-639/359（二维码方向：0-360）
     * @param area3_x,y,yaw  （根据num不一定有关联）当前边框的横纵坐标2  0-639/359（二维码方向：0-360）
     * @param area4_x,y,yaw  （根据num不一定有关联）当前边框的横纵坐标3  0-639/359（二维码方向：0-360）
     */
    fun onSkyAiCamPreciseLanding(
        dataCmd: Int, num: Int,
        area1_x: Int, area1_y: Int, yaw1: Int,
        area2_x: Int, area2_y: Int, yaw2: Int,
        area3_x: Int, area3_y: Int, yaw3: Int,
        area4_x: Int, area4_y: Int, yaw4: Int
    )
}
