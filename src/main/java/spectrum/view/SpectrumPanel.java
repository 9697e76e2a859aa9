/*
 * Draws a scrolling sonogram of incoming spectra. Each addSpectrum call folds the current
 * left-channel spectrum into running peak, average and minimum arrays. When the target row
 * changes, it writes that row as dB values and as pixels into nine images: three statistics, each
 * in three color schemes. paintComponent shows the image chosen by displayMode and colorScheme and
 * adds a crosshair readout, labels and the cut-off overlay. onAudioConfigured must run before
 * spectra arrive, and reset clears the history. At ENDOFTRACK, detectCutOff scans the stored peak
 * rows for a band edge, which getCutOffFrequency then reports.
 */
package spectrum.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * The spectrum arrays and images are written by the synchronized addSpectrum and reset and read by
 * the synchronized paintComponent, so a paint never sees a half-written row.
 */
public class SpectrumPanel extends JComponent implements PlayerListener,DataListener<SpectrumData>,FileListener,PlayStateListener,ResetListener,ParameterListener,PlayerEventHandler,ViewProvider,MouseListener,MouseMotionListener,Runnable{
	
	private static final long serialVersionUID = 1L;
	
	private final int binCount=1024;
	
	/**
	 * True when the recorder source is live input; it enables the white position marker and the
	 * wrap back to row 0.
	 */
	private boolean live=false;
	
	private int currentRow=0;
	/**
	 * Starts at -1 so the first computed row always differs from it and gets drawn.
	 */
	private int lastRow=-1;
	private int mouseX;
	private int mouseY;
	/**
	 * Hops that fit in the whole buffer; set by configure. Above maxRows, rows advance by playback
	 * position instead of one per call.
	 */
	private int rowCount;
	private int hopSize;
	/**
	 * Set to 1 by mouseMoved over this panel and 0 over a ScaleBar; the dB and time readout
	 * appears only for 1.
	 */
	private int hoverArea=0;
	
	/**
	 * displayMode 0 shows peak, 1 average, anything else minimum; colorScheme 0 is green mono, 1
	 * the heatColorMap images, anything else the rainbowColorMap images.
	 */
	private int displayMode=0;
	private int colorScheme=2;
	private long timePerRow;
	
	
	private final int maxRows =250;
	/**
	 * One dB row per sonogram row; rows 0..maxRows are written, and the mouse readout indexes them
	 * by pixel y.
	 */
	private final double peakDb[][] = new double[maxRows+5][binCount+1];
	private final double avgDb[][]  = new double[maxRows+5][binCount+1];
	private final double minDb[][]  = new double[maxRows+5][binCount+1];
	
	/**
	 * Linear statistics pooled since the last row was written; addSpectrum restarts them after
	 * each row.
	 */
	private final double peakSpectrum[]   =new double[binCount+2];
	private final double avgSpectrum[]    =new double[binCount+2];
	private final double minSpectrum[]   =new double[binCount+2];
	
	/**
	 * Total length from the player; while it is 0, addSpectrum accumulates statistics but writes
	 * no rows.
	 */
	private double bufferSize=0;
	private double accumulatedSamples=0.0;
	private double referenceGain=3000;
	private double dbScale=70.4;
	private double gainFactor=1.0;
	private double scaleFactor=1.0;
	private double floorDb=-144.0;
	private double floorLinear;
	/**
	 * Row count used to turn a mouse y into time; reset lowers it to rowCount for buffers shorter
	 * than maxRows.
	 */
	private double secondsScale=maxRows ;
	
	private final double timeFactor=0.05;
	
	/**
	 * Height maxRows+2 leaves room for the white marker row at currentRow+1.
	 */
	private final BufferedImage peakMonoImage=new BufferedImage(binCount+36, maxRows+2,BufferedImage.TYPE_INT_RGB);
	private final BufferedImage avgMonoImage=new BufferedImage( binCount+36, maxRows+2,BufferedImage.TYPE_INT_RGB);
	private final BufferedImage minMonoImage=new BufferedImage( binCount+36, maxRows+2,BufferedImage.TYPE_INT_RGB);
	
	private final BufferedImage peakColorImage=new BufferedImage(binCount+36, maxRows+2,BufferedImage.TYPE_INT_RGB);
	private final BufferedImage avgColorImage=new BufferedImage( binCount+36, maxRows+2,BufferedImage.TYPE_INT_RGB);
	private final BufferedImage minColorImage=new BufferedImage( binCount+36, maxRows+2,BufferedImage.TYPE_INT_RGB);
	
	private final BufferedImage peakBryImage=new BufferedImage(binCount+36, maxRows+2,BufferedImage.TYPE_INT_RGB);
	private final BufferedImage avgBryImage=new BufferedImage( binCount+36, maxRows+2,BufferedImage.TYPE_INT_RGB);
	private final BufferedImage minBryImage=new BufferedImage( binCount+36, maxRows+2,BufferedImage.TYPE_INT_RGB);
	
	/**
	 * Seven ramps of 128 entries fill the heat map; the rainbow map fills only its first 640
	 * entries, matching the 639 cap in addSpectrum.
	 */
	private final int heatColorMap[] = new int[896];
	private final int rainbowColorMap[] = new int[896];
	
	private double sampleRate;
	private double bitDepth;
	
	private double threshold ;
	private int cutOffIndex=0;
	private boolean cutOffDetected=false;
	private boolean cutOffActive=false;
	private boolean cutOffEnabled=true;
	
	private boolean logScale=false;
	private boolean scaleChanged=false;
	
	/**
	 * Filled by detectCutOff and drawn by paintComponent as the yellow curve; the first five
	 * entries stay 0.
	 */
	private final double smoothedSpectrum[]=new double[binCount+20];
	
	private double cutOffFrequency=0.0;
	private int frequencyBinLimit;
	private double gainScale=1;
	
	private final double logScaleBase=binCount;
	private double logScaleFactor  =0.005;
	private double logScaleDivisor;
	private boolean highRange=false;
	
	private final int minDbValue=-200;
	
	/**
	 * Zero arrays, so an addSpectrum before any data arrives draws floor-level rows.
	 */
	private SpectrumData spectrumSource=new SpectrumData( new double[binCount],new double[binCount],new double[binCount],new double[binCount],new double[binCount]);

	public SpectrumPanel() {
		
		reset();
		
	}

	/**
	 * Per bin, measures how steady the peak level was across all rows, then smooths that across
	 * bins. It finds where a run of steady bins begins above 5 kHz and classifies the result as
	 * active, detected only, or none.
	 */
	private void detectCutOff() {

		int z,p,v;
		double m;
		int crossingCount=0;
		int histogram[]= new int[-minDbValue+1];
		// Steadiness values are fractions from 0 to 1, so 250 is above any of them.
		double minSmooth=250;
		double maxSmooth=0;
		double spec[]=new double[binCount+20];
		
		threshold=0;
		
		// smooth the spectrum
		
		for(z=0;z<binCount;z++){
			smoothedSpectrum[z]=0;
			for(p=0;p<145;p++)histogram[p]=0;
			// Per bin, a histogram of how many rows sit at each whole dB below 0. A level over
			// 0 dB, such as a full-scale square wave's fundamental, counts as 0; the floor of
			// -200 fits the 201-entry table; only the first 145 levels are searched for the mode.
			for(p=0;p<maxRows;p++)histogram[Math.max(0, (int) -peakDb[p][z])]++;
			
			m=0;
			p=0;
			
			// The strict comparison keeps the first, loudest level on ties: counts of 40 at 3 dB
			// and 40 at 7 dB pick p=3.
			for(v=0;v<145;v++)if(m<histogram[v]) {
				m=histogram[v];
				p=v;
			}
			
			
			spec[z]=0;
			// Rows within 2 dB of the mode are counted; the range checks drop neighbours outside
			// 0..144.
			if(p-2>=0 && p-2<145)spec[z]+=histogram[p-2];
			if(p-1>=0 && p-1<145)spec[z]+=histogram[p-1];
			if(p>=0  && p <145)spec[z]+=histogram[p ];
			if(p+1>=0  && p+1 <145)spec[z]+=histogram[p+1 ];
			if(p+2>=0  && p+2 <145)spec[z]+=histogram[p+2 ];
			
			// Yields a fraction: 200 of 250 rows within the window gives 0.8.
			spec[z]/=maxRows;
		}

		threshold=0;
		for(z=5;z<binCount;z++){
			// A six-bin moving average; it starts at z=5 so every index stays in range.
			smoothedSpectrum[z]=(spec[z-5]+spec[z-4]+spec[z-3]+spec[z-2]+spec[z-1]+spec[z])/6;
			threshold+=smoothedSpectrum[z]*smoothedSpectrum[z]*smoothedSpectrum[z]*smoothedSpectrum[z]*smoothedSpectrum[z];
			if(minSmooth>smoothedSpectrum[z]) minSmooth=smoothedSpectrum[z];
			if(maxSmooth<smoothedSpectrum[z]) maxSmooth=smoothedSpectrum[z];
		}
		
		// A power mean of order 5: a few high bins raise it more than an ordinary mean would,
		// while a flat curve at 0.5 gives about 0.5.
		threshold = Math.pow(threshold/(binCount-6),0.2);
		
		
		// Starting at 6 keeps z-1 on an averaged value; many crossings mark a ragged curve.
		for(z=6;z<binCount;z++){
			if (smoothedSpectrum[z] > threshold && smoothedSpectrum[z-1] < threshold) 
			crossingCount++;
			else if (smoothedSpectrum[z] < threshold && smoothedSpectrum[z-1] > threshold) 
			crossingCount++;
		}
		
		// the cut-off is the first run of eleven bins above the threshold, searched from 5 kHz upwards
		cutOffIndex=0;
		for (z=(int)(5000.0 / sampleRate * (2*(binCount-1))); z < binCount-10; z++) {
			// 36 is the width of the left label margin, so
			// cutOffIndex is an x pixel in the images, not a bin. The search starts at the bin for
			// 5 kHz: at 96000 Hz that is 5000/96000*2046 = bin 106.
			if ((smoothedSpectrum[z]>threshold) 
			   && (smoothedSpectrum[z+1]>threshold)	
			   && (smoothedSpectrum[z+2]>threshold) 
			   && (smoothedSpectrum[z+3]>threshold) 
			   && (smoothedSpectrum[z+4]>threshold)
			   && (smoothedSpectrum[z+5]>threshold)
			   && (smoothedSpectrum[z+6]>threshold)
			   && (smoothedSpectrum[z+7]>threshold)
			   && (smoothedSpectrum[z+8]>threshold)
			   && (smoothedSpectrum[z+9]>threshold)
			   && (smoothedSpectrum[z+10]>threshold)
			   && (smoothedSpectrum[z]!=0))
			{ cutOffIndex=z+36;break; }
		}

		// If no run of eleven is found, z ends at binCount-10 and cutOffIndex stays 0.
		// Example: z=400 at 96000 Hz gives 96000*400/2046 ≈ 18768 Hz.
		cutOffFrequency = sampleRate *z / (2 * (binCount-1));

		// Accepts a result only after a full buffer, for an edge above 6 kHz, at rates above 48
		// kHz, on a linear scale not toggled since reset.
		if (rowCount>maxRows-1 
			&& cutOffFrequency > 6000 
			&& cutOffIndex != binCount+35 
			&& cutOffIndex != 0 
			&& sampleRate > 48000 
			&& !scaleChanged &&!logScale)
		{
			
			cutOffActive = true;
			cutOffDetected = true;
			// Hz to kHz with one decimal: 18768 becomes round(187.68)/10 = 18.8.
			cutOffFrequency = Math.round(cutOffFrequency / 100.0) / 10.0;
		// A curve spanning under 0.3, or with more than 30 crossings, is too flat or too noisy:
		// the result stays detected but inactive, with no frequency.
		if (maxSmooth - minSmooth < 0.3 || crossingCount>30) {
			cutOffActive = false;
			cutOffFrequency = 0;
			}
			
		}
		
		else if (cutOffIndex != 0)
		{
			
			// An edge was found but the acceptance conditions failed; paintComponent then shows a
			// red COF label.
			cutOffActive = false;
			cutOffDetected = true;
			cutOffFrequency = 0;
			
		}
		
		else
		{
			cutOffFrequency = 0;
			cutOffDetected = false;
		}

		repaint();
	
	}

	private synchronized void initColorMaps(){
		int rs=0;int gs=0;int bs=0;
		for(int i=0;i<128;i++){
			// Pixels are packed 0xRRGGBB. Heat runs black, blue, cyan, green, yellow, orange, red,
			// each step moving one or two channels by 1.
			heatColorMap[i]=(rs<<16)|(gs<<8)|bs;
			bs++;
		}
		rs=0;gs=0;bs=127;
		for(int i=128;i<256;i++){
			heatColorMap[i]=(rs<<16)|(gs<<8)|bs;
			bs++;gs++;	
		}
		rs=0;gs=127;bs=255;
		for(int i=256;i<384;i++){
			heatColorMap[i]=(rs<<16)|(gs<<8)|bs;
			gs++;bs--;
		}
		rs=0;gs=255;bs=127;
		for(int i=384;i<512;i++){
			heatColorMap[i]=(rs<<16)|(gs<<8)|bs;
			rs++;bs--;
		}
		rs=127;gs=255;bs=0;
		for(int i=512;i<640;i++){
			heatColorMap[i]=(rs<<16)|(gs<<8)|bs;
			rs++;
		}
		rs=255;gs=255;bs=0;
		for(int i=640;i<768;i++){
			heatColorMap[i]=(rs<<16)|(gs<<8)|bs;
			gs--;
		}
		rs=255;gs=127;bs=0;
		for(int i=768;i<896;i++){
			heatColorMap[i]=(rs<<16)|(gs<<8)|bs;
			gs--;
		}
		
		rs=0;gs=0;bs=0;
		// The rainbow ramp runs black, blue, magenta, red, orange, yellow.
		for(int i=0;i<128;i++){
			rainbowColorMap[i]=(rs<<16)|(gs<<8)|bs;
			bs++;
		}
		rs=0;gs=0;bs=127;
		for(int i=128;i<256;i++){
			rainbowColorMap[i]=(rs<<16)|(gs<<8)|bs;
			rs++;bs++;    	
		}
		rs=127;gs=0;bs=255;
		for(int i=256;i<384;i++){
			rainbowColorMap[i]=(rs<<16)|(gs<<8)|bs;
			bs--;rs++;
		}
		rs=255;gs=0;bs=127;
		for(int i=384;i<512;i++){
			rainbowColorMap[i]=(rs<<16)|(gs<<8)|bs;
			bs--;gs++;
		}
		rs=255;gs=127;bs=0;
		for(int i=512;i<640;i++){
			rainbowColorMap[i]=(rs<<16)|(gs<<8)|bs;
			gs++;
		}
    
	}
	/**
	 * Whole seconds to h:mm:ss: 3725 gives h=1, m=2, s=5, "1:02:05".
	 */
	private String formatTime(long seconds) {
		
		int h=(int)(seconds/3600.0);
		int m=(int)(((seconds/60.0)-(h*60.0)));
		int s=(int)(seconds-(m*60.0)-(h*3600.0));
		return String.format("%d:%02d:%02d", h,m,s);
	}
	

	

	/**
	 * Restores the history, images and grid to their empty state; it runs at construction, on file
	 * open, on clear and on RESET_UI.
	 */
	private synchronized  void reset(){

	
		initColorMaps();

		for(int n=0;n<binCount+1;n++){

				peakSpectrum[n]=floorLinear;
				avgSpectrum[n]=floorLinear;
				// Minimum starts at 1, which is 0 dB, so any lower sample replaces it.
				minSpectrum[n]=1;
				

			for(int m=0;m<maxRows+1;m++){

				peakDb[m][n]=floorDb;
				avgDb[m][n]=floorDb;
				minDb[m][n]=floorDb;
				
			}
				
		}

	
		for(int n=0;n<binCount;n++){

			for(int m=0;m<maxRows+2;m++){
				  // Clears only the drawing columns; the 36-pixel margin keeps its labels area.
				  peakMonoImage.setRGB(n+36, m, 0);
				  avgMonoImage.setRGB(n+36, m, 0);
				  minMonoImage.setRGB(n+36, m, 0);
				  peakColorImage.setRGB(n+36, m, 0);
				  avgColorImage.setRGB(n+36, m, 0);
				  minColorImage.setRGB(n+36, m, 0);
				  peakBryImage.setRGB(n+36, m, 0);
				  avgBryImage.setRGB(n+36, m, 0);
				  minBryImage.setRGB(n+36, m, 0);
			}

		}

		int greyRgb=(50<<16)+(50<<8)+50;
		for(int m=0;m<5;m++){
		
		// 62.5*m truncated gives grid rows 0, 62, 125, 187 and 250, the rows paintComponent labels
		// 0 to 100.
		int d=(int)(25*m*2.5);
		
		for(int n=36;n<binCount+36;n++){
			
			peakMonoImage.setRGB(n, d, greyRgb);
			avgMonoImage.setRGB(n, d, greyRgb);
			minMonoImage.setRGB(n, d, greyRgb);
			 peakColorImage.setRGB(n, d, greyRgb);
			 avgColorImage.setRGB(n, d, greyRgb);
			 minColorImage.setRGB(n, d, greyRgb);
			 peakBryImage.setRGB(n, d, greyRgb);
			 avgBryImage.setRGB(n, d, greyRgb);
			 minBryImage.setRGB(n, d, greyRgb);
		}

	}
	
		currentRow=0;
		lastRow=-1;

		accumulatedSamples=0;
		cutOffDetected = false;
		cutOffIndex = 0;
		scaleChanged = false;
		// Chosen so column binCount maps back to index logScaleBase. With factor 0.005,
		// log10(6.12)=0.787 gives a divisor of about 1301.
		logScaleDivisor = binCount / Math.log10(logScaleBase*logScaleFactor+1);
		
		secondsScale = maxRows;
		
		if (rowCount<maxRows) {
			
			secondsScale = rowCount;	
			
		}

		repaint();

	

	}
 public void setMousePosition(int x, int y){
	 mouseX=x;
	 mouseY=y;
	 repaint();
 }
 

	/**
	 * highRange overrides bit depth. Otherwise 16-bit uses the -96 dB floor and every other depth
	 * uses -144 dB. floorLinear is the same floor as an amplitude: -96 dB gives about 1.58e-5.
	 */
	private synchronized void updateScale() {

		if(highRange){
			
			
		floorDb=-200;
		floorLinear=Math.pow(10,floorDb / 20.0);
		referenceGain=5.0E8;
		dbScale=28.1;
			
		}
		
		else if(bitDepth==16) {
			
			floorDb=-96;
			floorLinear=Math.pow(10,floorDb / 20.0);
			referenceGain=3.0E3;
			dbScale=70.4;
			
		}
		
		else {
			
			floorDb=-144;
			floorLinear=Math.pow(10,floorDb / 20.0);
			referenceGain=5.0E5;
			dbScale=42.9;
			
		}

	}
	
	/**
	 * bufferSize must already be set, since rowCount and timePerRow divide it by hopSize. A
	 * 16-bit, 44100 Hz stream gives hopSize 2205*4=8820, and a buffer of 8,820,000 then gives 1000
	 * rows and timePerRow 50.
	 */
	public void configure(int bitDepth, int sampleRate)
	{
		this.sampleRate = sampleRate;
		this.bitDepth = bitDepth;
        updateScale();

		hopSize=(int) (sampleRate/20.0);

		// Depths other than 16, 32 and 64, such as 24, use the factor 6.
		if(bitDepth==16)hopSize=4*hopSize;
		else if(bitDepth==32)hopSize=8*hopSize;
		else if(bitDepth==64)hopSize=16*hopSize;
		else hopSize=6*hopSize;
		
		rowCount=(int)(bufferSize/hopSize);
		timePerRow=(long)(bufferSize/hopSize*timeFactor);

		// 44100 Hz gives 20000/44100*2046, truncated to 927.
		frequencyBinLimit = (int)(20000.0 / sampleRate * (2.0*(binCount-1)));

		// At 16 bits, (-96+3)/20 = -4.65, so about 2.24e-5.
		gainScale=Math.pow(10, (-6.0 * bitDepth + 3.0) / 20.0);

	}

	
	/**
	 * Pools one hop into the running statistics. When the row index changes, it converts the
	 * pooled values to dB and pixels for that row, then restarts the pool.
	 */
	public synchronized void addSpectrum() {
		
		double sampleLeft;
		
		accumulatedSamples += hopSize;
		
		for (int i=0;i<binCount;i++) {
			
			
			if(!logScale)	sampleLeft = spectrumSource.left()[i];
			
			else
			{
				
				// Maps display column i to a source index from 0 up to nearly logScaleBase. With
				// factor 0.005 the divisor is about 1301.6, so column 512 reads index 294 and
				// column 1023 about 1021, within the binCount entries of the source arrays.
				int ix=(int)((Math.pow(10.0, i/logScaleDivisor) - 1.0) / logScaleFactor);
				sampleLeft = spectrumSource.left()[ix];

			}

			// Clamping to the floor keeps the later log10 finite.
			if (sampleLeft < floorLinear) sampleLeft = floorLinear;
			
				if (peakSpectrum[i] < sampleLeft ) peakSpectrum[i] = sampleLeft;
				
				// Each new value weighs half and older ones decay by halves: starting from 0,
				// inputs 0.2 then 0.4 give 0.1 then 0.25.
				avgSpectrum[i]=(avgSpectrum[i]+sampleLeft) / 2.0; 
				
				if(minSpectrum[i]>sampleLeft)minSpectrum[i]=sampleLeft;
		
		}
		
		if(bufferSize==0f)return;
		
		// Position maps onto rows: halfway through the buffer gives row 125. Hops landing on the
		// same row keep pooling until the row changes.
		if(rowCount>maxRows) currentRow= (int)(maxRows*(accumulatedSamples/bufferSize));
		else currentRow++;
		if(currentRow>maxRows)currentRow=maxRows;
			
		if(currentRow!=lastRow)	{
		
		lastRow = currentRow;
		
		for(int m=0;m<binCount;m++)  {
			
			
			peakDb[currentRow][m] = 20.0 * Math.log10(peakSpectrum[m]);
			avgDb[currentRow][m]=20.0 * Math.log10(avgSpectrum[m]);
			minDb[currentRow][m]=20.0 * Math.log10(minSpectrum[m]);
		
		
		
			// The +1 keeps a zero input at 0. At 16 bits with gain 1, an input of 1 gives
			// 70.4*log10(6001), about 266. That caps to 255 for mono, heat index 931 caps to 895,
			// and rainbow index 665 caps to 639.
			double magnitude=(scaleFactor*dbScale*Math.log10(peakSpectrum[m]*referenceGain*gainFactor*2.0+1.0));
			int mIx=(int)magnitude;
		
		
			if(mIx>0xff)mIx=0xff;

		// Mono uses the green channel only.
		peakMonoImage.setRGB(m+36,currentRow, (mIx<<8));
		
		int cIx=(int) (3.5*magnitude);
		
		if(cIx>895)cIx=895;
		
		peakColorImage.setRGB(m+36,currentRow,heatColorMap[cIx]);
		
	    cIx=(int) (2.5*magnitude);
		
	    if(cIx>639)cIx=639;
		
		peakBryImage.setRGB(m+36,currentRow,rainbowColorMap[cIx]);
		
		magnitude=(scaleFactor*dbScale*Math.log10(minSpectrum[m]*referenceGain*gainFactor*2.0+1.0));
		
		mIx=(int)magnitude;

		if(mIx>0xff)mIx=0xff;

		minMonoImage.setRGB(m+36,currentRow, mIx<<8);
		
		cIx=(int) (3.5*magnitude);
		
		if(cIx>895)cIx=895;
		
		minColorImage.setRGB(m+36,currentRow, heatColorMap[cIx]);
		
		 cIx=(int) (2.5*magnitude);
			
		    if(cIx>639)cIx=639;
			
		minBryImage.setRGB(m+36,currentRow, rainbowColorMap[cIx]);
			
			magnitude=(scaleFactor*dbScale*Math.log10(avgSpectrum[m]*referenceGain*gainFactor*2.0+1.0));
		
			mIx=(int)magnitude;

			if(mIx>0xff)mIx=0xff;

		avgMonoImage.setRGB(m+36,currentRow, mIx<<8);
		
		cIx=(int) (3.5*magnitude);
		
		if(cIx>895)cIx=895;
		
		avgColorImage.setRGB(m+36,currentRow, heatColorMap[cIx]);
		
		 cIx=(int) (2.5*magnitude);
			
		    if(cIx>639)cIx=639;
			
		avgBryImage.setRGB(m+36,currentRow, rainbowColorMap[cIx]);
		

			
		}
		
		// Marks the next row white so live input shows where writing continues.
		if(currentRow<maxRows&&live){
			
			int rgb=16777215;
			
			for(int m=0;m<binCount;m++)  {
			
			peakMonoImage.setRGB(m+36,currentRow+1, rgb);
			peakColorImage.setRGB(m+36,currentRow+1, rgb);
			peakBryImage.setRGB(m+36,currentRow+1, rgb);
			 minMonoImage.setRGB(m+36,currentRow+1, rgb);
			 minColorImage.setRGB(m+36,currentRow+1, rgb);
			 minBryImage.setRGB(m+36,currentRow+1, rgb);
			 avgMonoImage.setRGB(m+36,currentRow+1, rgb);
			 avgColorImage.setRGB(m+36,currentRow+1, rgb);
			 avgBryImage.setRGB(m+36,currentRow+1, rgb);
			}
		
	}

		repaint();
		
		for(int m=0;m<binCount;m++)  {
			
		 // Peak and average restart at 0; addSpectrum's clamp lifts them to the floor on the next
		 // hop.
		 peakSpectrum[m] = 0;
		 avgSpectrum[m]=0;
		 minSpectrum[m]=1;
		}

		}

	// Live input wraps to the top once a buffer length has passed.
	if (live && accumulatedSamples > bufferSize)
	{
		accumulatedSamples = 0;
		currentRow = 0;
		lastRow = -1;
	}
	
}
	
	/**
	 * Only Spectrum content is used; each accepted update adds one hop.
	 */
	public void onSpectrumSourceChanged(SpectrumData data,Dispatcher.ContentType contentType) {
		
		if(contentType==Dispatcher.ContentType.Spectrum)
		{
			this.spectrumSource=new SpectrumData(data);
			addSpectrum();
		}
	}

	/**
	 * The label y positions 37, 99 and 161 sit inside the click zones tested in mouseClicked.
	 */
	@Override
	public synchronized void paintComponent(Graphics g) {
		
		Graphics2D g2  = (Graphics2D) g;
		FontMetrics fm =g2.getFontMetrics();
		
		switch(displayMode){
		
		case 0:
		
		// draw the MAX sonogram
		
		if(colorScheme==0)g.drawImage(peakMonoImage,0,0,null);
		else if(colorScheme==1)g.drawImage(peakColorImage,0,0,null);
		else  g.drawImage(peakBryImage,0,0,null);
		
		break;
		
		case 1:
		
		// draw the AVG sonogram
		
		if(colorScheme==0)g.drawImage(avgMonoImage,0,0,null);
		else if(colorScheme==1)g.drawImage(avgColorImage,0,0,null);
		else  g.drawImage(avgBryImage,0,0,null);
		
		break;
		
		default:
			
		// draw the MIN sonogram
			
		if(colorScheme==0)g.drawImage(minMonoImage,0,0,null);
		else if(colorScheme==1)g.drawImage(minColorImage,0,0,null);
		else  g.drawImage(minBryImage,0,0,null);
		
		break;
		
		}

	

		

		
		// mouseX is within the image columns; n is the bin under the cursor.
		if(mouseX>35 && mouseX<binCount+37) {

			int n=mouseX-36;
			
			
			g2.setColor(Color.decode("#0000FF"));
			g2.drawLine(mouseX,0,mouseX,maxRows);
			
			
				if(mouseY>=0 && mouseY<=maxRows && hoverArea==1){

					g2.drawLine(mouseX-10,mouseY,mouseX+10,mouseY);
				
					g2.setColor(Color.decode("#FFFFFF"));
					
					String dBText="";
					
				    switch(displayMode){
				    
				    case 0:
					// Reads the stored dB of the row under the cursor, not the pixel color.
					dBText=String.valueOf((int)Math.round(peakDb[mouseY][n]))+ " dB";
					break;
					
					case 1:
					dBText=String.valueOf((int)Math.round(avgDb[mouseY][n]))+ " dB";
					break;
					
					default:
					dBText=String.valueOf((int)Math.round(minDb[mouseY][n]))+ " dB";
					break;
					}
					// timePerRow 50 at mouseY 125 with secondsScale 250 gives 25 seconds,
					// "0:00:25".
					String timeText=formatTime(( (long)(timePerRow*mouseY/secondsScale)));
					int y=30;
					
					// Below row 125 the text moves above the cursor to stay visible.
					if(mouseY>125)y=-5;
					
					int offsetX,fontOffsetLeftX,fontOffsetRightX;
					
					// On the right half, text is right-aligned to the left of the cursor.
					if(n>binCount/2) {
						offsetX=-25;
						fontOffsetLeftX=fm.stringWidth(dBText);
						fontOffsetRightX=fm.stringWidth(timeText);
						
					}
					
					else {
						
						offsetX=15;
						fontOffsetLeftX=0;
						fontOffsetRightX=0;
						
					}
					
					g2.drawString(dBText,mouseX-fontOffsetLeftX+offsetX+5,mouseY+y);
					g2.drawString(timeText,mouseX-fontOffsetRightX+offsetX+5,mouseY+y-15);

					
	            }

				}
		
	
		g2.setColor(Color.decode("#666666"));
		g2.drawString("%",14-fm.stringWidth("%"),10);
		g2.setColor(Color.decode("#00FF00"));
		
		switch(displayMode){
		
		case 0:
			g2.drawString("MAX",32-fm.stringWidth("MAX"),37);
			break;
		case 1:
			g2.drawString("AVG",32-fm.stringWidth("AVG"),37);
			break;
		default:
			g2.drawString("MIN",32-fm.stringWidth("MIN"),37);
			break;
		}
		if(colorScheme==0)	g2.drawString("MON",32-fm.stringWidth("MON"),99);
		else if(colorScheme==1)	g2.drawString("COL",32-fm.stringWidth("COL"),99);
		else        g2.drawString("BRY",32-fm.stringWidth("BRY"),99);
	

		if(!cutOffEnabled)	g2.setColor(Color.decode("#666666"));
		else g2.setColor(Color.decode("#00FF00"));
		
		g2.drawString("COF",32-fm.stringWidth("COF"),161);

		g2.setColor(Color.decode("#EEEEEE"));
		
		for(int m=0;m<5;m++){
		
		int d=(int)(25*m*2.5);
		String tx=String.valueOf(25*m);
		// The labels for rows 0 and maxRows are moved 5 pixels inward to stay visible.
		if(d==0)d=5;
		if(d==maxRows)d=maxRows-5;
		g2.drawString(tx,32-fm.stringWidth(tx),d+5);
		
		}
		
		if(cutOffDetected &&cutOffActive&&cutOffFrequency!=0&&cutOffEnabled)
		{
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(Color.decode("#FFFFFF"));
			// Fractions scale by 249, so a value of 1 reaches the bottom row; cutOffIndex is
			// already a pixel x.
			g2.drawLine(36, (int)(249.0 *threshold), binCount+36, (int)(249.0 *threshold));
			g2.setColor(Color.decode("#FFFF00"));
			// Each segment joins the previous bin's point to this one, so the curve is continuous.
			for(int n=6;n< binCount;n++) g2.drawLine(n+35, (int)(249.0 *smoothedSpectrum[n-1]), n+36, (int)(249.0 * smoothedSpectrum[n]));
			g2.setColor(Color.decode("#FF0000"));
			g2.setStroke(new BasicStroke(2.0f));
			g2.drawLine(cutOffIndex, 0, cutOffIndex, maxRows);

			}
		else if(cutOffEnabled&&cutOffDetected&&!cutOffActive)
		{
			g2.setColor(Color.decode("#FF0000"));
			// Overwrites the COF label in red to show an edge found but rejected.
			g2.drawString("COF",32-fm.stringWidth("COF"),161);
		}
		
	}
		
		@Override
		public void run() {
			
		}
		
		
		

		@Override
		public void onAudioConfigured(AudioEndpoint player, AudioEndpoint recorder) {
			
			// Must come before configure, which divides this length by hopSize.
			bufferSize=player.getLength();
			configure(player.getFormat().getBitDepth(), player.getSampleRate());
			
			if(recorder.getSourceType()==SourceType.AUDIO_IN||recorder.getSourceType()==SourceType.TCP_IN)live=true;
			else live=false;
						
		}

		@Override
		public void onFileOpened(String file) {

			reset();
			
		}

		@Override
		public void onPlayStateChanged(PlayState state) {
			if(state==PlayState.STOPPED){
				
			}
			
		}

		@Override
		public void clear() {
			reset();
			
		}

		public void mouseClicked(MouseEvent e) {
			
			
			// On a ScaleBar, the left zone toggles the log frequency mapping for rows added
			// afterwards and sets scaleChanged, which blocks cut-off acceptance until reset. The
			// right zone toggles highRange.
			if(e.getSource().getClass()==ScaleBar.class) {
				
				int x=e.getX();
				int y=e.getY();
		
				if(x>36&&x<250&&y>250) {
					
					if(!logScale){
						logScale=true;
					}
					else {
						logScale=false;
					}
					scaleChanged = true;
					repaint();
				
				}
				
				if(x>625&&x<710&&y>250) {
					
					if(!highRange){
						highRange=true;
					}
					else {
						highRange=false;
					}
				
					updateScale();
					
					repaint();
				
				}
					
		}
		
		if(e.getSource()==this) {
			
			int x=e.getX();
			int y=e.getY();
			// Margin zones cycle displayMode 0, 1, 2, the color scheme, and the cut-off display.
			if (x>0&&x<35&&y>25&&y<43){
				
				switch(displayMode) {
				
				 case 0:
				  	displayMode=1;
				  	break;
				 case 1:
				  	displayMode=2;
				  	break;
				 default:
			        displayMode=0;	
				 break;
				}
				
			}
			
			if (x>0&&x<35&&y>88&&y<106){
				
				if(colorScheme==0)colorScheme=1;
				else if(colorScheme==1)colorScheme=2;
			    else colorScheme=0;	   
				
			}
			
			if (x>0&&x<35&&y>149&&y<169){
				
				
				if(!cutOffEnabled)cutOffEnabled=true;
				else cutOffEnabled=false;

			}
			

			repaint();
			
		}
		if(e.getSource().getClass()==LegendPanel.class) {
			
			e.getX();

	}
	}

		public void mousePressed(MouseEvent e) {
			
			
		}

		public void mouseReleased(MouseEvent e) {
		
			
			
		}

		public void mouseEntered(MouseEvent e) {
			
		}

		public void mouseExited(MouseEvent e) {
			// Position (0,0) hides the crosshair, since mouseX must exceed 35.
			if(e.getSource()==this||e.getSource().getClass()==ScaleBar.class) setMousePosition(0, 0);
			
		}

		public void mouseDragged(MouseEvent e) {
			
			
		}

		public void mouseMoved(MouseEvent e) {
			if(e.getSource()==this||e.getSource().getClass()==ScaleBar.class) {
				
				setMousePosition(e.getX(),e.getY());
				// The readout appears only when the pointer is on this panel.
				if(e.getSource()==this)hoverArea=1;
				else hoverArea=0;
				
			}
			
			
		}

		@Override
		public void onParameterChanged(double value, double secondValue, int parameter) {
			
			// Parameter 1 sets the gain and scale multipliers used for later rows. Parameter 2
			// recomputes the divisor as reset does: 0.01 gives 1024/log10(11.24), about 974.5.
			if(parameter==1)
			{
				gainFactor=value;
				scaleFactor=secondValue;
			}
			else if(parameter==2)
			{
				logScaleFactor=value;
				logScaleDivisor=binCount/Math.log10(logScaleBase*logScaleFactor+1);
			}
		}
		
		@Measurement(label="Cut-Off Frequency:",unit = "kHz")
		public Object getCutOffFrequency() {
			
			// Every rejected path in detectCutOff leaves 0 here, so only an accepted edge is shown
			// in kHz.
			return cutOffFrequency > 0 ? cutOffFrequency : "---";
		}
		
		
		public SpectrumPanel getSelf() {

			return this;
		}

		@Override
		public synchronized boolean handleEvent(PlayerEvent event, Object argument) {
			// RESET_UI clears the history and ENDOFTRACK runs cut-off detection; every event
			// returns true.
			switch(event)
			{
			case RESET_UI:
				reset();
				break;
			case ENDOFTRACK:
				detectCutOff();
				break;
			default:
				break;
			}
			
			return true;
		}

		@Override
		public Object getView() {
			return getSelf();
		}
}
