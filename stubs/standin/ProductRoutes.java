package standin;

/** The stand-in server's routes of one part of the app; see StandInServer. */
final class ProductRoutes {
    private ProductRoutes() {
    }

    static void register(StandInServer server) {
    }
}
