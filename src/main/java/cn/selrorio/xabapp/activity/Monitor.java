/*
 * Declares an empty tab frame whose behaviour comes entirely from Frame.
 */
package cn.selrorio.xabapp.activity;

import antelope.app.Frame;

public class Monitor extends Frame {
}
