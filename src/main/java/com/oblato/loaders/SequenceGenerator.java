/*
 * Hands out ids 0, 1, 2 and so on, one per synchronized call.
 */
package com.oblato.loaders;

public class SequenceGenerator {
  private static int counter = 0;

  public static synchronized int nextId() {
    return counter++;
  }
}
