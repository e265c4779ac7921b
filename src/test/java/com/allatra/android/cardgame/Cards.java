package com.allatra.android.cardgame;

/** What the table shows of a card and of a player's chat, and the deck's state in a new process. */
public class Cards {
    public static CardSprite sprite(CardTableView table, int card) {
        // Gives null for a card that has no sprite on the table.
        return table.cardToSprite.get(card);
    }

    public static String chat(CardTableView table, String playerId) {
        ChatSprite bubble = table.chatSpriteMap.get(playerId);
        // Gives null when the player has no bubble or the bubble is hidden.
        return bubble == null || !bubble.mVisible ? null : bubble.getChatString();
    }

    /** The deck's state as a new process of the app has it: no deck built, no rendering started. */
    public static void newProcess() {
        // -1 is the "no deck built" state.
        CardBitmapFactory.mDeck = -1;
        CardBitmapFactory.mCardsLoaded = false;
        CardBitmapFactory.loadingSVG = false;
    }

    /** Whether the SVG cards are being rendered to files. */
    public static boolean rendering() {
        return CardBitmapFactory.loadingSVG;
    }

    /** The colour in the middle of the face in the deck's slot, or 0 while there is none. */
    public static int face(int slot) {
        android.graphics.Bitmap b = CardBitmapFactory.mCardBitmaps[slot];
        // A face whose middle pixel is fully transparent also gives 0.
        return b == null || b.isRecycled() ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
