/*
 * Declares an activity with no members of its own, so all of its behaviour comes from
 * BaseActivity.
 */
package cn.selrorio.xabapp.activity;

import antelope.app.BaseActivity;

public class ContactListActivity extends BaseActivity {
}
