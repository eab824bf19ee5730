/*
 * Holds the SCPI command strings sent to the instrument, along with the terminator that
 * SCPIConnector.sendMessage appends to each message. The command constants carry no terminator of
 * their own, so callers pass them unchanged and only add arguments where needed.
 */
package com.galbero.webcontrol.scpi

/**
 * The constants live in a companion object so that they are referenced as SCPIConstants.NAME
 * without an instance.
 */
class SCPIConstants {
    companion object {
        /**
         * The two beep commands differ only in the trailing argument, 0 or 1.
         */
        const val BEEP_NORMAL = ":SYST:BEEP:IMM 0"
        const val BEEP_WARNING = ":SYST:BEEP:IMM 1"

        /**
         * 仪器标识查询
         */
        const val IDN = "*IDN"

        /**
         * 应用网络配置
         */
        const val LAN_APPLy = ":SYST:COMM:LAN:APPL"

        /**
         * 网络自动IP配置模式启用
         */
        const val LAN_AUToip = ":SYST:COMM:LAN:AUT"

        /**
         * 网络描述信息
         */
        const val LAN_DESCription = ":LXI:MDNS:SNAM:DES"
        /**
         * DHCP模式启用
         */
        const val LAN_DHCP = ":SYST:COMM:LAN:DHCP"

        /**
         * 主机DNS设置
         */
        const val LAN_DNS = ":SYST:COMM:LAN:DNS"

        /**
         * 主机域名设置
         */
        const val LAN_DOMain = ":SYST:COMM:LAN:DOMain"

        /**
         * 网关设置
         */
        const val LAN_GATeway = ":SYST:COMM:LAN:GAT"

        /**
         * 主机名设置
         */
        const val LAN_HOST_NAME = ":SYST:COMM:LAN:HOST"

        /**
         * 主机IP地址
         */
        const val LAN_IPADdress = ":SYST:COMM:LAN:IPAD"

        /**
         * 主机MAC地址
         */
        const val LAN_MAC = ":SYST:COMM:LAN:MAC"

        /**
         * 手动IP配置模式启用
         */
        const val LAN_MANual = ":SYST:COMM:LAN:STAT"

        /**
         * MDNS服务开关
         */
        const val LAN_MDNS = ":LXI:MDNS:STAT"

        /**
         * 主机子网掩码地址
         */
        const val LAN_SMASk = ":SYST:COMM:LAN:SMAS"

        /**
         * VISA USB连接信息
         */
        const val LAN_VISA_USB = ":SYST:COMM:USB:INF"


        /**
         * 指令结束符
         */
        const val END_SYMBOL = "\n"
    }
}
