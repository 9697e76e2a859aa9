package spectrum.view;

public interface ParameterListener {

	void onParameterChanged(double p1, double p2, int p3);
}
