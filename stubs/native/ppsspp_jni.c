/*
 * Stand-in for the PSP core libppsspp_jni.so (the real PPSSPP library can't be had here): an empty
 * native library, so that the core zip holds a file of that name and GarranixActivity's
 * System.load succeeds. It exports nothing.
 */
