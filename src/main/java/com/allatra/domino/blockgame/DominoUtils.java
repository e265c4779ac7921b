/*
 * Packs a bone into an int: the right pips go in bits 0–3, the left in bits 4–7, and the
 * orientation in bits 8–11.
 */
package com.allatra.domino.blockgame;

public class DominoUtils
{
  public static int getId(int play) {return play & 0xff; }
  public static int getLeft(int play) {return (play & 0xf0) >> 4; }
  public static int getOrientation(int play) {return (play & 0xf00) >> 8; }
  public static int getRight(int play) {return play & 0x0f; }
  public static boolean isDouble(int play) { return getLeft(play) == getRight(play);}
  /**
   * For example, makeBone(2, 5) gives 0x25, which is 37.
   */
  public static int makeBone(int left, int right) {return (left << 4) | right;}
  public static int setOrientation(int play, int t) {return (t << 8) | getId(play);}
  
  /**
   * For left ≤ right ≤ 6 this gives each bone its own index from 0 to 27. For example, 1-3 gives 7
   * + (3 − 1) = 9, and 6-6 gives 27.
   */
  public static int getKey(int bone)
  {
    int left = getLeft(bone);
    int right = getRight(bone);
    
    int index = 0;
    int increment = 7;
    
    for(int i = left; i > 0; i--)
    {
      index += increment;
      increment--;
    }
    
    index += (right - left);
    
    return index;
  }
}
