package spectrum.view;

public class Dispatcher {

	public enum ContentType { Spectrum }
}
