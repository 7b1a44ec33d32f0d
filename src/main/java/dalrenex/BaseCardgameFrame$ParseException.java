package dalrenex;

public class BaseCardgameFrame$ParseException extends RuntimeException {
}
