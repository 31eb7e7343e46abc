/*
 * Identifies the three bookmark services; toString returns a label equal to the constant's name.
 */
package com.oblato.auth2;

public enum ServiceType {
  INSTAPAPER("INSTAPAPER"),
  POCKET("POCKET"),
  READABILITY("READABILITY");

  private String label;

  private ServiceType(String label){
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
