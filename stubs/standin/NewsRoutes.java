package standin;

/** The stand-in server's routes of one part of the app; see StandInServer. */
final class NewsRoutes {
    private NewsRoutes() {
    }

    static void register(StandInServer server) {
    }
}
