/*
 * A plain holder whose public fields callers set and read directly, without checks.
 */
package com.huawei.juad.android.data;

/**
 * One cell tower the phone sees, as sent to the cell-tower location service.
 */
public class CellIdInfo {
    public int cellId;

    public int mcc;

    public int mnc;

    public int lac;

    public String radioType;
}
