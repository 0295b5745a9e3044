package com.huawei.videoengine;

public class PublicConst {
    /** The common return value of successful calling of an interface. */
    public static final int VOS_OK = 0;

    /** The common return value of failing to calling an interface. */
    public static final int VOS_ERR = 1;
}
