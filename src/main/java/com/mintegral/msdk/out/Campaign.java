package com.mintegral.msdk.out;

/**
 * The type that PackageInfoDao's BaseDao is made for.
 */
public class Campaign {
}
