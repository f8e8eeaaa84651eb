package standin;

/** The stand-in server's routes of one part of the app; see StandInServer. */
final class ResearchRoutes {
    private ResearchRoutes() {
    }

    static void register(StandInServer server) {
    }
}
