/*
 * A custom Android view that draws a target picture scaled to the view's width, then either a
 * short-lived hit or miss zone overlay or the recorded shots as circles. It also scores shot
 * coordinates against concentric rings. The ring data lives in three lists that share one index:
 * KRUHY holds ring sizes (halved after dividing by PRESNOST to get radii), BODY holds points and
 * HIT holds a hit flag. addHit appends a shot, selects it and invalidates, which leads to onDraw.
 * SpocitejBod finds the ring that contains a point and interpolates a fractional score, and
 * PosunoutSouradnice moves a point until its score crosses a target value.
 */
package com.nordavex.atarget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class TargetView extends View {

	/**
	 * Created lazily by addHit, so the drawing and zone code must cope with it being null before
	 * the first shot.
	 */
	public ArrayList<Hit> ZASAHY;
	/**
	 * A value outside 0 to 3 behaves like 0 both in Kresli_Zasahy, where the default case skips
	 * mirroring, and in ZmenZonu, whose switch has no default.
	 */
	public int Prehodit_Soradnice_Terce=0;//0-nic, 1-souradky110100 0,2-osavertikalne,3 osa horizontalne
	private final Paint mPaint = new Paint();/*!Modra*/
	private final Paint mLastPaint = new Paint();/*!Cervena*/
    public int ROZMER_TERCE, MAX_ROZMER_TERCE,STRED_TERC_X,STRED_TERC_Y,STRED_IMP_TERC_X,STRED_IMP_TERC_Y,MAX_IMP_ROZMER_TERCE,PRESNOST_IMP_MM,PRESNOST_IMP_PX,PRESNOST_PX,PRESNOST_MM;
    public String TercImgFile="";
    public double PRESNOST, Prumer_naboje;
    /**
     * Scale from stored hit coordinates to view pixels, recomputed on every Kresli_Zasahy call
     * from DELKA1, ROZMER_TERCE and PRESNOST.
     */
    private double PREPOCET_SOUR_X,PREPOCET_SOUR_Y;
    /**
     * Index into ZASAHY of the shot drawn in red, which also decides whether the hit or the miss
     * overlay is shown. Checks against -1 mean a negative value selects nothing.
     */
    public int VYBRANY_ZASAH=0;
    public double HitIs=0;
    public int ZasahNezasahZTerce=1;//1-kresli ze vstupni terce, 0-kresli podle parametru terce
    public int TercZasahNezasah=1;//0-kresli zasahy, >0-ukaz zonu zasahu/nezasahu
	public int DELKA1;
	/**
	 * onDraw parses index 0 as an integer colour and compares index 1 with "Dash" or "Dot" to
	 * choose a dash effect.
	 */
	public String[] HitIsCircleType = new String[2];
	/**
	 * While true, and while TercZasahNezasah is positive, onDraw draws the zone overlay instead of
	 * the shots. The delayed runnable in onDraw sets it back to false.
	 */
	public boolean KRESLIT_HITMISS=true;
	
	/**
	 * A scaled copy of mBitmap, rebuilt on every draw to match the current canvas width.
	 */
	Bitmap img;
	
	/**
	 * The decoded source picture. When it is null, onDraw tries to load it again on each draw.
	 */
	Bitmap mBitmap;

	public TargetView(Context context) {
		super(context);
		init();
	}

	public TargetView(Context context, AttributeSet attrs) {
		super(context,attrs);  
		init();
	}
	
	public TargetView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		init();
	}
	/**
	 * Only decodes the file and does not invalidate, so the new picture appears on the next
	 * redraw, for example after Refresh.
	 */
	public void SetImage(String strImage)
	{
		TercImgFile=strImage;
		mBitmap=BitmapFactory.decodeFile(TercImgFile);
		
	}
	/**
	 * TercImgFile is left unchanged, so if decoding yields null, onDraw falls back to whatever
	 * that path names.
	 */
	public void SetImageFromByte(byte[] data)
	{
		mBitmap=BitmapFactory.decodeByteArray(data, 0, data.length);
		
	}
	private void init(){
		mPaint.setColor(Color.BLUE);
		mLastPaint.setColor(Color.RED);
	}
	
	public void addHit(int x, int y,double kruhy, Long cas,int hit, Long difftime, int gun, int zona) {
		try{
			if(ZASAHY==null) ZASAHY = new ArrayList<Hit>();
		
        ZASAHY.add(new Hit(x, y,kruhy,cas,hit,difftime,gun,zona));
        // The newest shot becomes the selected one, so it is drawn in red and its hit value picks
        // the overlay type.
        VYBRANY_ZASAH=ZASAHY.size()-1;
        // Exceptions are swallowed, so a failure leaves the list possibly extended but the view
        // not invalidated.
        invalidate();}catch(Exception e){
        	String s = "" + e.getMessage().toString();
        }
    }

	public void Refresh(){
        invalidate();
    }
	
	@SuppressLint("DrawAllocation")
	@Override    
	public void onDraw(final Canvas canvas) {
		try{
			// Java binds the else to the inner if, so the bundled drawable is decoded only when
			// mBitmap is null and TercImgFile is empty.
			if(mBitmap==null) 
				if(TercImgFile.length()>0)
				mBitmap=BitmapFactory.decodeFile(TercImgFile);
			else mBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.terc);
		if(mBitmap!=null){
		 // Width is used for both dimensions, so the picture is drawn as a square from the
		 // top-left corner regardless of the view's height.
		 img = Bitmap.createScaledBitmap(mBitmap, canvas.getWidth(),canvas.getWidth(), true);
		canvas.drawBitmap(img, 0, 0, mPaint);
		}
		// The overlay branch, and every pass through it, posts one more 800 ms runnable, so
		// several may be queued if the view redraws quickly.
		if(TercZasahNezasah>0&&KRESLIT_HITMISS)
		{
			if(VYBRANY_ZASAH>-1&&ZASAHY!=null){
			// A selected shot with hit equal to 0 gets the red miss sector, and any other value
			// gets the green hit disc.
			if((ZASAHY.get(VYBRANY_ZASAH)).hit==0) KresliZonuMiss(canvas);
			else KresliZonuHit(canvas);
			}
			// po chvili schova zonu a prekresli
			postDelayed(new Runnable() {
	            public void run() {
	                try {
	                    // Clearing the flag before Refresh makes the next onDraw take the else
	                    // branch, which hides the overlay.
	                    KRESLIT_HITMISS=false;
	                    Refresh();
	                } catch (Exception e) {
	                	String s = "" + e.getMessage();
	                }

	            }
	        }, 800);
	       
		}
		else{
		// The else branch also runs when the overlay flag has expired but TercZasahNezasah is
		// still positive, in which case no shots are drawn.
		if(TercZasahNezasah<1) Kresli_Zasahy(canvas);
		// Outlines only the first ring whose HIT flag is 1, using the style from HitIsCircleType.
		if(ZasahNezasahZTerce==0){
			int i=0;
			for(i=0;i<HIT.size();i++)
			{
				if(HIT.get(i)==1){
					// d_prumer is the ring diameter in pixels and d_strany the margin around it,
					// so the centre d_prumer/2+d_strany always equals DELKA1/2. For example, with
					// DELKA1=600, ring 50 and ROZMER_TERCE=170, the diameter is about 176.5, the
					// margin about 211.8, and the centre 300.
					double d_prumer = ((DELKA1*KRUHY.get(i))/ROZMER_TERCE);
					double d_strany = ( DELKA1 - d_prumer)/2;
					Paint mPaintZasahJe = new Paint();
					mPaintZasahJe.setColor(Integer.parseInt(HitIsCircleType[0]));
					mPaintZasahJe.setStrokeWidth(Integer.parseInt(HitIsCircleType[2]));
					if(HitIsCircleType[1].equals("Dash")) mPaintZasahJe.setPathEffect(new DashPathEffect(new float[] {10, 20}, 0));
					if(HitIsCircleType[1].equals("Dot")) mPaintZasahJe.setPathEffect(new DashPathEffect(new float[] {5, 5}, 1));
					mPaintZasahJe.setStyle(Paint.Style.STROKE);
					canvas.drawCircle((float)(d_prumer/2+d_strany), (float)(d_prumer/2+d_strany), (float)(d_prumer/2), mPaintZasahJe);
					break;
				}
			}
		}
		}
		}catch(Exception e){}
	}
	/**
	 * Takes an index into ZASAHY, and a value of -1 hides both the red shot and the zone overlay.
	 */
	public void NastavVybranyZasah(int iSoucezasahu){
		VYBRANY_ZASAH=iSoucezasahu;
		invalidate();
	}
	//!Nakresli zonu
	 private void KresliZonuHit(Canvas canvas){ 
		// The diameter of ring 1 in pixels, DELKA1*KRUHY[1]/ROZMER_TERCE, which the next line
		// halves. For example, 600/(170/50) gives 176.5, so the radius is 88.2. KRUHY is a double
		// list, so the division is not integer division.
		double d_prumer = ((DELKA1/(ROZMER_TERCE/KRUHY.get(1))));
		d_prumer=d_prumer/2;
		Paint p = new Paint();
	    int red = 0;
	    int green = 255;
	    int blue = 0;
	    int alpha = 127;
	    int c = Color.argb(alpha, red,green,blue);
	    p.setColor(c);
	    
	    // A semi-transparent green disc centred on the canvas middle.
	    Point punkt=new Point(canvas.getWidth()/2,canvas.getHeight()/2);
	    
	    canvas.drawCircle(punkt.x, punkt.y, (int)d_prumer, p);	
	    
	  }
	 
	/**
	 * Renumbers a zone code for the current mirror mode so that the drawn sector matches the
	 * mirrored shot positions. In mode 3, for example, 2 and 4 swap and 1 and 8 swap. Any code not
	 * listed, and every code in mode 0, is returned unchanged.
	 */
	private int ZmenZonu(int iSource){
		//0-nic 1-souradky110100 0,2-osavertikalne,3 osa horizontalne
		int iReturn=iSource;
		switch(Prehodit_Soradnice_Terce){
			case 0:break;
			case 1:
				switch(iSource){
				case 0:iReturn=0;break;
				case 1:iReturn=8;break;
				case 2:iReturn=16;break;
				case 3:iReturn=24;break;
				case 4:iReturn=32;break;
				case 6:iReturn=48;break;
				case 8:iReturn=1;break;
				case 12:iReturn=33;break;
				case 16:iReturn=2;break;
				case 24:iReturn=3;break;
				case 32:iReturn=4;break;
				case 48:iReturn=6;break;
				case 33:iReturn=12;break;
				default:iReturn=iSource;break;
					}
				break;
			case 2:
				switch(iSource){
				case 1:iReturn=1;break;
				case 2:iReturn=32;break;
				case 3:iReturn=33;break;
				case 4:iReturn=16;break;
				case 6:iReturn=48;break;
				case 8:iReturn=8;break;
				case 16:iReturn=4;break;
				case 32:iReturn=2;break;
				case 48:iReturn=6;break;
				case 33:iReturn=3;break;
				case 12:iReturn=24;break;
				case 24:iReturn=12;break;
				default:iReturn=iSource;break;
					}
				break;
			case 3:
				switch(iSource){
				case 12:iReturn=3;break;
				case 16:iReturn=32;break;
				case 24:iReturn=33;break;
				case 32:iReturn=16;break;
				case 33:iReturn=24;break;
				case 2:iReturn=4;break;
				case 4:iReturn=2;break;
				case 1:iReturn=8;break;
				case 6:iReturn=6;break;
				case 3:iReturn=12;break;
				case 8:iReturn=1;break;
				case 48:iReturn=48;break;
				default:iReturn=iSource;break;
					}
				break;
			}
		return iReturn;
	}
	
	 /**
	  * Draws the ring sector between ring 0 (outer) and ring 1 (inner) that belongs to the
	  * selected shot's zone code.
	  */
	 private void KresliZonuMiss(Canvas canvas){
		if(VYBRANY_ZASAH>-1){
		int iSourZona= ((ZASAHY.get(VYBRANY_ZASAH)).zona);
       Point punkt=new Point(canvas.getWidth()/2,canvas.getHeight()/2);
       // Both radii use the same pixel formula as KresliZonuHit. Integer truncation may shrink
       // each by under a pixel.
       int iLastZonePolomer=(int)(DELKA1/(ROZMER_TERCE/KRUHY.get(1))/2);
       int iOutZonePolomer=(int)(DELKA1/(ROZMER_TERCE/KRUHY.get(0))/2);
       iSourZona=ZmenZonu(iSourZona);
       float iStartuhel=0;
       float iVelkostuhel=0;
       
       // The single codes 1, 2, 4, 8, 16 and 32 each map to a 60 degree sector, and the sums of
       // neighbours (3, 6, 12, 24, 48, 33) map to the 120 degree union of both. For example, 3
       // starts at 240 and sweeps 120, which covers sector 1 (240–300) and sector 2 (300–360).
       // Angles follow Android's convention of clockwise from three o'clock, and an unknown code
       // draws an almost full ring.
       switch(iSourZona){
       case 1:
    	   iStartuhel=240;
          	  iVelkostuhel=60;
    	   break;
       case 2:
    	   iStartuhel=300;
          	  iVelkostuhel=60;
    	   break;
       case 3:
    	   iStartuhel=240;
          	  iVelkostuhel=120;
    	   break;
       case 4:
    	   iStartuhel=0;
          	  iVelkostuhel=60;
    	   break;
       case 6:
    	   iStartuhel=300;
          	  iVelkostuhel=120;
    	   break;
       case 8:
    	   iStartuhel=60;
          	  iVelkostuhel=60;
    	   break;
       case 12:
    	   iStartuhel=0;
          	  iVelkostuhel=120;
    	   break;
       case 16:
    	   iStartuhel=120;
          	  iVelkostuhel=60;
    	   break;
       case 24:
    	   iStartuhel=60;
          	  iVelkostuhel=120;
    	   break;
       case 32:
    	   iStartuhel=180;
          	  iVelkostuhel=60;
    	   break;
       case 33:
    	   iStartuhel=180;
          	  iVelkostuhel=120;
    	   break;
       case 48:
    	   iStartuhel=120;
          	  iVelkostuhel=120;
    	   break;
       default:
           	  iStartuhel=0;
           	  iVelkostuhel=359.9f;
           
           break;
       	}
        Path path=new Path();
        RectF oval = new RectF(punkt.x-iOutZonePolomer, punkt.y-iOutZonePolomer, punkt.x+iOutZonePolomer, punkt.y+iOutZonePolomer);
        RectF oval2 = new RectF(punkt.x-iLastZonePolomer, punkt.y-iLastZonePolomer, punkt.x+iLastZonePolomer, punkt.y+iLastZonePolomer);
        
        // vysec mezi vnejsim a vnitrnim kruhem
        path.arcTo(oval, iStartuhel, iVelkostuhel);
        // Tracing the inner arc backwards from the end angle lets close() join the two arcs into
        // one annular wedge.
        path.arcTo(oval2, iStartuhel+iVelkostuhel, -iVelkostuhel);
        path.close();
        
        // The wedge is filled in semi-transparent red and then outlined with a default-coloured 2
        // px stroke.
        Paint p = new Paint();
        int red = 255;
        int green = 0;
        int blue = 0;
        int alpha = 127;
        int c = Color.argb(alpha, red,green,blue);
        p.setColor(c);

        canvas.drawPath(path, p);

        Paint p2 = new Paint(); 
        p2.setStyle(Paint.Style.STROKE); 
        p2.setStrokeWidth(2); 

        canvas.drawPath(path, p2); 
		}
	  }
	  
	
	  //malovani dat
	  private void Kresli_Zasahy(Canvas canvas){
		  
		 if(ZASAHY==null) return;
		  
      	  int delka=0;
      	  int imin=0;
          
      	// This simplifies to DELKA1*Prumer_naboje/ROZMER_TERCE, the shot's diameter in pixels. For
      	// example, 600*4.5/170 is about 15.9, which truncates to 15.
      	delka=(int)(DELKA1/((ROZMER_TERCE/PRESNOST/(Prumer_naboje/PRESNOST))));
      	PREPOCET_SOUR_X=(DELKA1/(ROZMER_TERCE/PRESNOST)); 
    	PREPOCET_SOUR_Y=(DELKA1/(ROZMER_TERCE/PRESNOST));
          
          for(imin=0;imin<ZASAHY.size();imin++){
          	  // The selected shot is skipped here and drawn after the loop in red, so it sits on
          	  // top of the others.
          	  if((imin!=VYBRANY_ZASAH)) {
          		double prx=0;
	      		double pry=0;
	      		prx=ZASAHY.get(imin).X*PREPOCET_SOUR_X;
	      		pry=ZASAHY.get(imin).Y*PREPOCET_SOUR_Y;
	      		int px=0;
	      		int py=0;
	      		// Mirroring reflects the point inside the DELKA1 square: mode 1 flips both axes,
	      		// mode 2 only x and mode 3 only y.
	      		switch(Prehodit_Soradnice_Terce){
	    		case 0:px=(int)prx;py=(int)pry;break;
	    		case 1:
	    			px=(int)(DELKA1-prx);py=(int)(DELKA1-pry);
	    			break;
	    		case 2://zrcadlo vertikalni osa
	    			px=(int)(DELKA1-prx);py=(int)(pry);
	    			break;
	    		case 3://zrcadlo horizontalni osa
	    			px=(int)(prx);py=(int)(DELKA1-pry);
	    			break;	
	    		default:px=(int)(prx);py=(int)(pry);break;
	      		}
          		  
	      		canvas.drawCircle(px, py, delka/2,mPaint);
          	  }
              
          }
          if(VYBRANY_ZASAH>-1){
        	  double prx=0;
		      double pry=0;
        	  prx=ZASAHY.get(VYBRANY_ZASAH).X*PREPOCET_SOUR_X;
  	      	  pry=ZASAHY.get(VYBRANY_ZASAH).Y*PREPOCET_SOUR_Y;
  	      	  int px=0;
      		  int py=0;
      		  switch(Prehodit_Soradnice_Terce){
	    		case 0:px=(int)prx;py=(int)pry;break;
	    		case 1:
	    			px=(int)(DELKA1-prx);py=(int)(DELKA1-pry);
	    			break;
	    		case 2://zrcadlo vertikalni osa
	    			px=(int)(DELKA1-prx);py=(int)(pry);
	    			break;
	    		case 3://zrcadlo horizontalni osa
	    			px=(int)(prx);py=(int)(DELKA1-pry);
	    			break;	
	    		default:px=(int)(prx);py=(int)(pry);break;
      		  }
	      	  // Subtracting and then re-adding half of delka leaves the circle centre at px and
	      	  // py.
	      	  px=px-delka/2;py=py-delka/2;
	      	  canvas.drawCircle(px+delka/2, py+delka/2, delka/2,mLastPaint);
          }
      
      }  
	/**
	 * After the shift, OR-ing with 1 leaves the value unchanged only if its lowest bit is already
	 * 1, which gives the bit at bit_index.
	 */
	public int ExamineBit(int binary_data,int bit_index){ 

			binary_data >>= bit_index; 
			if((binary_data | 1) == binary_data) { 
			//binary_data and 1 = 1 so bit at bit_index is 1 
			return 1; 
			} 
			else 
			return 0; 
			}
	 /**
	  * Takes the point relative to STRED_TERC and scans rings from the last index down, returning
	  * the HIT flag of the first ring UvnitrKruhu says contains it. It returns 0 when no ring
	  * contains the point or on any exception.
	  */
	 public int JeHit(double x, double y){
	    	try{
	    		int ret=0;
	    		int sx = STRED_TERC_X - (int)x;
	        	int sy =  STRED_TERC_Y - (int)(y);
	        	for(int i = KRUHY.size() -1 ; i >=0 ; i--){
	        		if(UvnitrKruhu(sx,sy,(KRUHY.get(i)/PRESNOST/2), new DoubleHolder())==1){
	        			ret= HIT.get(i);
	        			break;
	        		}
	        	}
	        	return ret;
	    	}catch(Exception e){
	    		String s = "" + e.getMessage().toString();
	    	}
	    	return 0;
	    }
	 /**
	  * Returns the points of the first ring flagged in HIT, or -1 if none is flagged or the lists
	  * are inconsistent.
	  */
	 public double BodyZasah(){
		 try{
			 double ret=-1;
			 for(int i = 0 ; i <HIT.size() ; i++){
				 if(HIT.get(i)==1){
					 ret = BODY.get(i);
					 break;
				 }
			 }
	    		return ret;
	    	}catch(Exception e){
	    		String s = "" + e.getMessage().toString();
	    	}
			 return -1;
	 }
	 /**
	  * Finds the ring with the highest index that contains the point, then adds a fraction based
	  * on how far the point lies past that ring's edge. For example, with ring i at radius 40,
	  * ring i+1 at radius 32, points 7 and 8, and an adjusted distance of 36, the fraction is
	  * (40-36)*1/8=0.5, giving 7.5. It returns 0 if no ring contains the point and -1 on
	  * exception.
	  */
	 public double SpocitejBod(double x, double y){
	    	try{    		 
                double bod=0;
                int sx = STRED_TERC_X - (int)x;
                int sy =  STRED_TERC_Y - (int)(y);
                for(int i = KRUHY.size() -1 ; i >=0 ; i--){
                        double aktpol = KRUHY.get(i)/PRESNOST/2;
                        DoubleHolder myaktpol = new DoubleHolder();
                        myaktpol.dval = aktpol;
                        if(UvnitrKruhu(sx,sy,aktpol, myaktpol) == 1){
                                // UvnitrKruhu returns the distance already shifted by half a
                                // caliber according to BOD_ZASAHU, and that adjusted value drives
                                // the interpolation.
                                aktpol = myaktpol.dval;
                                if(BODY.size()>1){
                                        double kruh1 = 0;
                                        double kruh2 = 0;
                                        double rb = 0;
                                        double minbod = 0;
                                                // A ring worth 10 or more interpolates instead from
                                                // the centre out to the second-to-last ring's radius
                                                // plus half a caliber, using the raw distance and
                                                // the points step between the last two rings.
                                                if(BODY.get(i)>=10){
                                                        //v bude tedy "desetky"
                                                        aktpol = Math.sqrt(Math.pow(sx, 2) + Math.pow(sy, 2));
                                                        kruh1 = KRUHY.get(KRUHY.size()-2)/PRESNOST/2+(Prumer_naboje/PRESNOST)/2;
                                                        kruh2 = 0;
                                                        rb = BODY.get(BODY.size()-2)-BODY.get(BODY.size()-1);
                                                        minbod = BODY.get(BODY.size()-2);
                                                }
                                                else{
                                                        kruh1 = KRUHY.get(i)/PRESNOST/2;
                                                        // This reads index i+1, so the lists must hold a
                                                        // ring beyond i whenever this branch is reached.
                                                        kruh2 = KRUHY.get(i+1)/PRESNOST/2;
                                                        rb = BODY.get(i)-BODY.get(i+1);
                                                        minbod = BODY.get(i);
                                                }
                                                double mk = kruh1-kruh2;
                                                if(mk<0) mk*=-1;
                                                double mm = kruh1-aktpol;
                                                // Any step below 1 is negated, so a step of -1
                                                // between rising scores becomes +1.
                                                if(rb<1) rb *=-1;
                                                // The multiplication by 10 here and the division by
                                                // 10 on the next line cancel out.
                                                double result = mm*rb*10/(mk);
                                                result=result/10;
                                                bod = minbod + result;
                                        }
                                        else{
                                                bod = BODY.get(i);        
                                        }
                        	break;
                        }
                }
                return bod;
                }catch(Exception e){
	    		String s = "" + e.getMessage().toString();
				 return -1;
                }
        }

	 /**
	  * Three parallel lists, where index i in KRUHY, BODY and HIT describes the same ring.
	  */
	 public ArrayList<Double> KRUHY=new ArrayList<Double>();
	    ArrayList<Double> BODY =new ArrayList<Double>();
	    ArrayList<Integer> HIT =new ArrayList<Integer>();
        /**
         * Chooses how the shot's caliber counts when testing whether it lies inside a ring.
         * UvnitrKruhu compares it case-insensitively.
         */
        String BOD_ZASAHU="border_min";
	    /**
	     * Measures the distance from the centre. BORDER_MAX adds half the shot diameter,
	     * BORDER_MIN subtracts it, and CENTER uses the distance as it is. A trailing "=" also
	     * accepts the equal case. An unknown mode always returns 0, but the adjusted distance is
	     * still written to msStar.
	     */
	    private int UvnitrKruhu(int aracx, int aracy, double aradius, DoubleHolder msStar){
        	int ret=0;
                double arpkt = Math.sqrt(Math.pow(aracx, 2) + Math.pow(aracy, 2));
                if(BOD_ZASAHU.toUpperCase().equals("BORDER_MAX")){
                        arpkt+=Prumer_naboje/PRESNOST/2;
                        if(arpkt<aradius) ret=1;
                }
                else if(BOD_ZASAHU.toUpperCase().equals("BORDER_MAX=")){
                        arpkt+=Prumer_naboje/PRESNOST/2;
                        if(arpkt<=aradius) ret=1;
                }
                else if(BOD_ZASAHU.toUpperCase().equals("BORDER_MIN")){
                        arpkt-=Prumer_naboje/PRESNOST/2;
                        if(arpkt<aradius) ret=1;
                }
                else if(BOD_ZASAHU.toUpperCase().equals("BORDER_MIN=")){
                        arpkt-=Prumer_naboje/PRESNOST/2;
                        if(arpkt<=aradius) ret=1;
                }
                else if(BOD_ZASAHU.toUpperCase().equals("CENTER")){
                        if(arpkt<aradius) ret=1;
                }
                else if(BOD_ZASAHU.toUpperCase().equals("CENTER=")){
                        if(arpkt<=aradius) ret=1;
                }
                msStar.dval=arpkt;
                return ret;
        }
	    
	    /**
	     * Moves the point one pixel per step, first along x and then along y if still needed, then
	     * rescoring it and recursing. A positive impulsu moves toward the centre until the score
	     * reaches body.dval, and otherwise moves outward until the score falls to it. x and y are
	     * updated in place, and the last score is returned.
	     */
	    public double PosunoutSouradnice(IntHolder x,IntHolder y, DoubleHolder body,int impulsu){
	            double ret=0;
	            try{
	            
	                int kvadrant=0;
	                int npos_y=0;
	                //kvadrant=1 ukazuje doprava nahoru
	                    if(x.ival>=STRED_TERC_X&&y.ival<STRED_TERC_Y)kvadrant=1;
	                    if(x.ival>=STRED_TERC_X&&y.ival>=STRED_TERC_Y)kvadrant=2;
	                    if(x.ival<STRED_TERC_X&&y.ival>=STRED_TERC_Y)kvadrant=3;
	                    if(x.ival<STRED_TERC_X&&y.ival<STRED_TERC_Y)kvadrant=4;
	                    if(impulsu>0){
	                            switch(kvadrant){
	                                    case 1:
	                                            x.ival--;
	                                            npos_y=1;
	                                            break;     
	                                    case 2:
	                                            x.ival--;
	                                            npos_y=-1;
	                                            break;     
	                                    case 3:
	                                            x.ival++;
	                                            npos_y=-1;
	                                            break;     
	                                    case 4:
	                                            x.ival++;
	                                            npos_y=1;
	                                            break;     
	                            }
	                            ret = SpocitejBod(x.ival,y.ival);
	                            if(ret < body.dval){
	                                    y.ival+=npos_y;
	                                    ret = SpocitejBod(x.ival,y.ival);
	                                    if(ret < body.dval ) ret = PosunoutSouradnice(x,y,body,impulsu);
	                            }
	                    }
	                    else{
	                            switch(kvadrant){
	                                    case 1:
	                                            x.ival++;
	                                            npos_y=-1;
	                                            break;     
	                                    case 2:
	                                            x.ival++;
	                                            npos_y=1;
	                                            break;     
	                                    case 3:
	                                            x.ival--;
	                                            npos_y=1;
	                                            break;     
	                                    case 4:
	                                            x.ival--;
	                                            npos_y=-1;
	                                            break;     
	                            }
	                            ret = SpocitejBod(x.ival,y.ival);
	                            if(ret > body.dval){
	                                    y.ival+=npos_y;
	                                    ret = SpocitejBod(x.ival,y.ival);
	                                    if(ret > body.dval) ret = PosunoutSouradnice(x,y,body,impulsu);
	                            }
	                    }
	            return ret;
	            } catch(Exception e){
	            	String s = "" + e.getMessage().toString();
	            }
	            return ret;
	    }
	    public double PrepocetSouradnicX(int x){
	    	// Shifts x so that the target's left edge, its centre minus half its pixel size,
	    	// becomes 0.
	    	double ret= x-(STRED_TERC_X-(ROZMER_TERCE/PRESNOST/2));
	    	return ret;
	    }
	    public double PrepocetSouradnicY(int y){
	    	// The same shift for y, making the target's top edge 0.
	    	double ret= y-(STRED_TERC_Y-(ROZMER_TERCE/PRESNOST/2));
	    	return ret;
	    }
	    /**
	     * Gives the first ring flagged in HIT the score d and resizes it: 16 units per whole point
	     * and 1.6 per tenth, measured from KRUHY[0]. For example, d=9.5 gives body 9 and bodd 5,
	     * so its size becomes KRUHY[0]-128-8.
	     */
	    public void NastavZasahJe(double d){
	    	for(int i=0;i<HIT.size();i++)
	    	{
	    		if(HIT.get(i)==1){
	    			BODY.set(i, d);
	    			int body = (int) d;
	    			int bodd = (int) (10*d-body*10);
	    			KRUHY.set(i,KRUHY.get(0)-((body-1)*16)-(1.6*bodd));
	    			break;
	    		}
	    	}
	    }
}
