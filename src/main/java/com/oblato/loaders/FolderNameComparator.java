/*
 * Orders folders by name with String.compareTo, which is case-sensitive. For example, "Zebra"
 * sorts before "apple".
 */
package com.oblato.loaders;

import com.oblato.api.model.FolderSubscriptions;

import java.util.Comparator;

class FolderNameComparator implements Comparator<FolderSubscriptions> {
  final FolderSubscriptionsLoader loader;

  FolderNameComparator(FolderSubscriptionsLoader loader) {
    this.loader = loader;
  }

  @Override
  public int compare(FolderSubscriptions lhs, FolderSubscriptions rhs) {
    return lhs.getName().compareTo(rhs.getName());
  }
}
