/*
 * Holds one static value shared between screens; nothing else is declared here.
 */
package com.velbebex.styleyourtalentnew;

/**
 * The reaction (1 like .. 6 finger) last chosen in a reaction popup; RainActivity rains it.
 */
public class LifelineActivity {

	public static int selectedImage;
}
