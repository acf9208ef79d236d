/*
 * Stand-in for the native game library "hellocpp" (the cocos2d-x game and
 * its engine), which is not part of this repository. It is empty: it only
 * lets HelloCpp's System.loadLibrary("hellocpp") succeed.
 */
