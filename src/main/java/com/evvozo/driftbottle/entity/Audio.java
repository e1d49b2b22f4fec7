/*
 * Serializable voice clip with its address and length; toString prints both for logging.
 */
package com.evvozo.driftbottle.entity;

import java.io.Serializable;

public class Audio implements Serializable {

    private static final long serialVersionUID = 1L;

    // 语音地址
    public String url;

    // 时长
    public int length;

    @Override
    public String toString() {
        return "Audio{" + "url='" + url + '\'' + ", length=" + length + '}';
    }
}
