package dalrenex;

public class BaseCardgameProtocolTreatment$Exception extends RuntimeException {
}
