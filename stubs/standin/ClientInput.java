// Stand-in launcher: the client's part of the typed input (a stand-in for the game, not the game).
package standin;

/** Client input lines: keys, screens and rendering. */
final class ClientInput {
    private ClientInput() {
    }

    /** Plays a client input line; false when the line is not a client input. */
    static boolean handle(Game game, String line) {
        return false;
    }
}
