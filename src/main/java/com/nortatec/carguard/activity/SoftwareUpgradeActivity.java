/*
 * Declares an activity screen extending HWActivity with no members of its own.
 */
package com.nortatec.carguard.activity;

public class SoftwareUpgradeActivity extends HWActivity {
}
