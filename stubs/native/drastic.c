/*
 * Stand-in for the NDS core libdrastic.so (the real DraStic library can't be had here): an empty
 * native library, so that the core zip holds a file of that name. Nothing loads it; FileUtils only
 * checks that it is there. It exports nothing.
 */
