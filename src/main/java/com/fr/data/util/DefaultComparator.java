/*
 * Comparator whose innerCompare step hands both values straight to ComparatorUtils.compare and
 * returns its result unchanged.
 */
package com.fr.data.util;

import com.fr.general.ComparatorUtils;

public class DefaultComparator extends AbstractComparator {
  public DefaultComparator() {
  }

  protected int innerCompare(Object operatingValue1, Object operatingValue2) {
    return ComparatorUtils.compare(operatingValue1, operatingValue2);
  }

}
