/*
 * Describes tab pages by position: a count, a title, and active and inactive icon strings.
 */
package com.calravel.pma.feature.main.view;

public interface TabPageAdapter {

  int getCount();

  String getPageTitle(int position);

  String getActiveIcon(int position);

  String getInactiveIcon(int position);
}
