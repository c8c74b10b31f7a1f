package com.velvatra.unitybridge;

public final class R
{
    private R() {}
}
