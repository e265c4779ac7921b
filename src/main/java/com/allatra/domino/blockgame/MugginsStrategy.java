/*
 * Sets the inherited muggins flag for the computer player.
 */
package com.allatra.domino.blockgame;

public class MugginsStrategy extends AllFivesStrategy
{
  MugginsStrategy()
  { 
    muggins = true;
  }

}
