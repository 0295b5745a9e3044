package com.huawei.airpresenceservice.model;

/**
 * The engine's answer to a connect: 0 or 3 is connected.
 */
public class ConnectResponse {
    public int resultCode;
}
