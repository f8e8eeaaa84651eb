package standin;

/** The stand-in server's routes of the older version's screens; see StandInServer. */
final class OldRoutes {
    private OldRoutes() {
    }

    static void register(StandInServer server) {
    }
}
