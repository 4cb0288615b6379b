package com.ralvirex.premium;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest
{
    /**
     * The permission string must match the receiver's declared C2D_MESSAGE permission.
     */
    public final static class permission
    {
        public final static String C2D_MESSAGE = "com.ralvirex.taxibooker.chasataxiservices.coffsharbour.permission.C2D_MESSAGE";
    }
}
