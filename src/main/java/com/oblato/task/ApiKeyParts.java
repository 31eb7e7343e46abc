package com.oblato.task;

/**
 * Key parts and the keys concatenated from them.
 */
public class ApiKeyParts {

  public static String keyPartA = "KEY_PART_A_PLACEHOLDER";
  public static String keyPartB = "KEY_PART_B_PLACEHOLDER";
  public static String keyPartC = "KEY_PART_C_PLACEHOLDER";
  public static String keyPartD = "KEY_PART_D_PLACEHOLDER";

  public static String keyPartE = "KEY_PART_E_PLACEHOLDER";
  public static String keyPartF = "KEY_PART_F_PLACEHOLDER";
  public static String keyPartG = "KEY_PART_G_PLACEHOLDER";

  public static String keyPartH = "KEY_PART_H_PLACEHOLDER";
  public static String keyPartI = "KEY_PART_I_PLACEHOLDER";
  public static String keyPartJ = "KEY_PART_J_PLACEHOLDER";

  /**
   * Each combined value is computed once, at class initialization. Reassigning a part later leaves
   * these combinations unchanged. For example, keyPartEH is keyPartE followed directly by
   * keyPartH.
   */
  public static String keyPartEH = ApiKeyParts.keyPartE + ApiKeyParts.keyPartH;
  public static String keyPartFH = ApiKeyParts.keyPartF + ApiKeyParts.keyPartH;
  public static String keyPartEI = ApiKeyParts.keyPartE + ApiKeyParts.keyPartI;
  public static String keyPartFI = ApiKeyParts.keyPartF + ApiKeyParts.keyPartI;
  public static String keyPartGI = ApiKeyParts.keyPartG + ApiKeyParts.keyPartI;
  public static String keyPartEJ = ApiKeyParts.keyPartE + ApiKeyParts.keyPartJ;
  public static String keyPartFJ = ApiKeyParts.keyPartF + ApiKeyParts.keyPartJ;
  public static String keyPartGJ = ApiKeyParts.keyPartG + ApiKeyParts.keyPartJ;

}
