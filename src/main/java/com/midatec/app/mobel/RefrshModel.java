/*
 * Interface that BBS, BBSComment and Game3 implement with two int getters.
 */
package com.midatec.app.mobel;

public interface RefrshModel {
    int get1();
    int get2();
}
