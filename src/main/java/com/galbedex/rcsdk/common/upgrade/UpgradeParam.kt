/*
 * Collects optional upgrade parameters, at most one object per device kind, into one UpgradeParam.
 * Callers fill a nested Builder through chained setters, and build copies each stored value into a
 * new instance. The properties have private setters, so only code inside UpgradeParam, including
 * its nested Builder, can assign them, and any kind left unset stays null.
 */
package com.galbedex.rcsdk.common.upgrade

/**
 * description： 升级设备方法的传递参数
 */

class UpgradeParam {
    var s10UpgradeParam: S10UpgradeParam? = null          //S10升级飞机的参数
        private set
    /**
     * The JvmName annotations give Java callers getters such as getC10PC12UpgradeParam and
     * getGR03UpgradeParam, instead of the default names made from the camel-case property.
     */
    @get:JvmName("getC10PC12UpgradeParam")
    var c10Pc12UpgradeParam: C10PC12UpgradeParam? = null  //C10升级飞机固件的参数
        private set
    var g12AIRLINKUpgradeParam: G12AIRLINKUpgradeParam? = null    //G12升级AIRLINK的参数
        private set
    @get:JvmName("getGR03UpgradeParam")
    var gr03UpgradeParam: GR03UpgradeParam? = null        //GR03升级AP的参数
        private set
    @get:JvmName("getGR03MCUUpgradeParam")
    var gr03MCUUpgradeParam: GR03MCUUpgradeParam? = null  //GR03升级 MCU 的参数
        private set
    @get:JvmName("getTR01AP_DEVUpgradeParam")
    var tr01AP_DEVUpgradeParam: TR01AP_DEVUpgradeParam? = null  //TR01升级AP_DEV的参数
        private set

    class Builder {
        private var s10UpgradeParam: S10UpgradeParam? = null
        private var c10Pc12UpgradeParam: C10PC12UpgradeParam? = null
        private var g12AIRLINKUpgradeParam: G12AIRLINKUpgradeParam? = null
        private var gr03UpgradeParam: GR03UpgradeParam? = null
        private var gr03MCUUpgradeParam: GR03MCUUpgradeParam? = null
        private var tr01AP_DEVUpgradeParam: TR01AP_DEVUpgradeParam? = null

        /**
         * Each setter overwrites the value stored earlier, so the last call wins, and passing null
         * clears it. Each setter returns the same Builder so calls can be chained.
         */
        fun S10UpgradeParam(p: S10UpgradeParam?): Builder {
            this.s10UpgradeParam = p
            return this
        }

        fun C10PC12UpgradeParam(p: C10PC12UpgradeParam?): Builder {
            this.c10Pc12UpgradeParam = p
            return this
        }

        fun G12AIRLINKUpgradeParam(p: G12AIRLINKUpgradeParam?): Builder {
            this.g12AIRLINKUpgradeParam = p
            return this
        }

        fun GR03UpgradeParam(p: GR03UpgradeParam?): Builder {
            this.gr03UpgradeParam = p
            return this
        }
		
		fun GR03MCUUpgradeParam(p: GR03MCUUpgradeParam?): Builder {
            this.gr03MCUUpgradeParam = p
            return this
        }

        fun TR01AP_DEVUpgradeParam(p: TR01AP_DEVUpgradeParam?): Builder {
            this.tr01AP_DEVUpgradeParam = p
            return this
        }
		
        /**
         * Every call makes a fresh UpgradeParam holding the same parameter object references, so
         * build can be called again after further setter calls.
         */
        fun build(): UpgradeParam {
            return UpgradeParam().also {
                it.s10UpgradeParam = this.s10UpgradeParam
                it.c10Pc12UpgradeParam = this.c10Pc12UpgradeParam
                it.g12AIRLINKUpgradeParam = this.g12AIRLINKUpgradeParam
                it.gr03UpgradeParam = this.gr03UpgradeParam
                it.gr03MCUUpgradeParam = this.gr03MCUUpgradeParam
                it.tr01AP_DEVUpgradeParam = this.tr01AP_DEVUpgradeParam
            }
        }
    }
}
