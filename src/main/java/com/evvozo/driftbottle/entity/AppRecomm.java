/*
 * Serializable record for a recommended app, with its logo, name, description and download
 * address, plus constants for the download and install buttons.
 */
package com.evvozo.driftbottle.entity;

import java.io.Serializable;

public class AppRecomm implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 下载按钮 */
    public static final int TYPE_DOWNLOAD = 1;

    /** 安装按钮 */
    public static final int TYPE_INSTALL = 2;

    public int id;

    public boolean isDonwLoad; // 是否下载

    public String logo; // logo

    public String name; // 名称

    public String desc; // 描述

    public String url; // 下载地址

}
