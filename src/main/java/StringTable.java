/**
 * Die Texte des Moduls.
 */
public class StringTable {
    /**
     * @param id Nummer des Textes
     * @return der Text oder null
     */
    public static String get(int id) {
        switch (id) {
        case 73: return "Hilfe";
        case 74: return "Admin";
        case 119: return "Verbindung verloren - Fenster schliessen";
        case 120: return "Poker";
        case 121: return "Verbindung zum Kartenserver wird aufgebaut ...";
        case 122: return "Anmeldung am Kartenserver fehlgeschlagen.";
        default: return null;
        }
    }
}
