/*
 * Holds one hop's spectra as a record of five arrays.
 */
package spectrum.view;

/**
 * One hop's magnitude spectra, bins from 0 Hz up to Nyquist, 1.0 being full scale. The panel
 * draws left; the Dispatcher fills no other.
 */
public record SpectrumData(double[] left, double[] right, double[] mid, double[] side, double[] phase) {

	/**
	 * Clones every array, so the copy shares none with the source; each array must be non-null.
	 */
	public SpectrumData(SpectrumData source) {
		this(source.left.clone(), source.right.clone(), source.mid.clone(), source.side.clone(), source.phase.clone());
	}
}
