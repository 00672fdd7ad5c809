/*
 * Draws the title screen and its menu, options, best-result, help and credits views into an
 * off-screen image, and handles keys to move between them. The state lives in the showing flags
 * and in menuIndex: keyPressed changes them and calls drawScreen. drawScreen paints the title
 * image, overlays each active view, then calls repaint, which copies the image to the screen.
 * menuIndex is a main-menu row from 0 to 4 in the menu and an options row from 2 to 4 in the
 * options view. Choosing row 0 hands control to the MIDlet, which builds the game canvas.
 */
package fenrobex;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public class TitleCanvas extends FullCanvas
{
	private Image buffer;
	private Graphics bufferGraphics;
	public Image titleImage=null,listImage=null,okImage=null,quitImage=null,backImage=null,menuCursorImage=null,optionsCursorImage=null,optionsImage=null,recordImage=null;

	private RallyballMIDlet midlet;
	private int offsetY; 
	private int offsetX;
	private short minutes,seconds,tenths;
	private boolean showingCredits=false;
	private boolean showingHelp=false;
	private boolean initialized=false;
	public boolean showingResults=false,resultsPending=false,showingOptions=false;
	private short menuIndex=0;
	private byte helpPage=0,stage,creditsPage=0;
	private boolean showingMenu=false,inputLocked=false;

	/**
	 * Four pages of five lines each; helpPage selects the page and drawScreen prints all five of
	 * its lines.
	 */
	private String helpText[][] = new String[][] 
	{
		{
			" Move with keys 1,4,",
			" 0,*(hold down to",
			" accelerate). Avoid ",
			" the red stars.Pick ",
			" up things you find "},
		{
			" around the board.",
			" Move shield with",
			" * and 3. Find coins",
			" for extra life and",
			" time bonuses. Move"},
		{
			" to goal as fast as",
			" possible. Top left",
			" corner shows what",
			" you are wearing.",
			" Things to pick up:"},
		{
			" steering wheel,",
			" protection, boost,",
			" confusion, shield,",
			" and coin.",
			""
		} 
	};



	private String creditsText[][] = new String[][] 
	{
		{
			"       RallyBall",	
			"       v1.0 ns30",
			"       Copyright",
			" 2003 Acme Games",
			"www.acmegames.example"}

	};



	public TitleCanvas(RallyballMIDlet midlet) {
		System.gc();
		this.midlet=midlet;
		// The buffer must exist before the drawScreen call below, which draws into bufferGraphics.
		// With every flag still false, that first call shows only the title and ok images.
		createBuffer();


		try
		{
	
			titleImage=Image.createImage("/rally_alku.png");
			listImage=Image.createImage("/LISTA1.png");
			okImage=Image.createImage("/ok.png");
			backImage=Image.createImage("/back.png");
			optionsImage=Image.createImage("/options1.png");
			quitImage=Image.createImage("/quit.png");
			recordImage=Image.createImage("/record.png"); 
			menuCursorImage=Image.createImage("/lapinak.png");
			optionsCursorImage=Image.createImage("/lapinak2.png"); 
	
		}
		catch (Exception e)
		{
			// Any image that fails to load ends the MIDlet.
			midlet.notifyDestroyed();
		}

	System.gc();
	drawScreen();

	}//lopeta TitleCanvas

	
	public void paint(Graphics g) 
	{
	 paintBuffer(g);
	 
	}


	private void paintBuffer(Graphics g)
	{

		if (buffer!=null)
		{
			// Clears the whole canvas to black first, so any area not covered by the buffer at its
			// offset shows black.
			g.setColor(0);
			g.fillRect(0,0,getWidth(), getHeight());
			g.drawImage(buffer,offsetX,offsetY,Graphics.TOP|Graphics.LEFT); 
		}

	}

	public void drawScreen()
	{
		// Keys can push menuIndex outside 0 to 4, for example in the help view, where it keeps
		// counting; any such value resets to 0 here.
		if(menuIndex<0 || menuIndex>4)
		{
			menuIndex=0;
		}

		bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));  //SIZE_SMALL
		bufferGraphics.setColor(0x000000);

		// A newly saved record forces the results view on, whatever else is showing.
		if (midlet.REC)
		{
			showingResults=true;
		}

		//############# ALKURUUTU ##############
		bufferGraphics.drawImage(titleImage,0,0,Graphics.LEFT|Graphics.TOP);
		// The title and ok images are drawn on every call, and each later block draws over them;
		// when several flags are set, the later blocks cover the earlier ones.
		bufferGraphics.drawImage(okImage,2,getHeight() -10,Graphics.LEFT|Graphics.TOP);
		System.gc();

		if (showingMenu)
		{
			bufferGraphics.drawImage(listImage,getWidth()/2-14,3,Graphics.LEFT|Graphics.TOP);
			bufferGraphics.drawImage(menuCursorImage,getWidth()/2-14,3+menuIndex*10,Graphics.LEFT|Graphics.TOP);

			if (!showingHelp || !showingCredits) 
			{
				bufferGraphics.drawImage(quitImage,getWidth()-17,getHeight() -10,Graphics.LEFT|Graphics.TOP);
			}
		System.gc();
		}

 		if (showingOptions)
		{
        	bufferGraphics.drawImage(optionsImage,getWidth()/2-26,6,Graphics.LEFT|Graphics.TOP);
			bufferGraphics.drawImage(backImage,getWidth()-20,getHeight()-10,Graphics.LEFT|Graphics.TOP);
 
			if (midlet.vaikeustaso==1)
				{
			 		bufferGraphics.drawString("slow",getWidth()/2-10-1,16,0);
		 		}
			else
		 		{
			 		bufferGraphics.drawString("fast",getWidth()/2-10,16,0);
		 		}

			if (midlet.sound==true)
				{
					bufferGraphics.drawString("on",getWidth()/2+3,16+13,0);
				}
			else 
				{
					bufferGraphics.drawString("off",getWidth()/2+3,16+13,0);
				}

			if (midlet.vibra==true)
				{
					bufferGraphics.drawString("on",getWidth()/2+3,16+13+12,0);
				}
			else 
                {
                    bufferGraphics.drawString("off",getWidth()/2+3,16+13+12,0);
                }

			// Cursor y is -9 + 12 × menuIndex, so rows 2, 3 and 4 give 15, 27 and 39, next to the
			// three value lines at 16, 29 and 41.
			bufferGraphics.drawImage(optionsCursorImage,getWidth()/2-26,-9+menuIndex*12,Graphics.LEFT|Graphics.TOP);
			System.gc();
		}


		if (showingResults)
		{
			// Reads the store again on every redraw of this view, then copies the static results
			// into this canvas's fields.
			midlet.enkat(); 
			stage=ProgressStore.stage;
			minutes=ProgressStore.minutes;
			seconds=ProgressStore.seconds;
			tenths=ProgressStore.tenths;

				bufferGraphics.drawImage(recordImage,getWidth()/2-26,0,Graphics.LEFT|Graphics.TOP);
				bufferGraphics.drawString(""+stage,getWidth()/2+13,13,0);

				// Pads seconds below 10: 2 minutes, 3 seconds and 4 tenths prints as 2.03,4.
				if (seconds<10)
				{
					bufferGraphics.drawString(""+minutes+".0"+seconds+","+tenths,getWidth()/2-15,44,0);	
				}
				else bufferGraphics.drawString(""+minutes+"."+seconds+","+tenths,getWidth()/2-15,44,0);

			// Clearing REC means a new record forces the view open only once; later redraws depend
			// on showingResults alone.
			midlet.REC=false;
			System.gc();
		}

		if (showingHelp)
		{
			// The fill uses the black set at the top of drawScreen, and the colour then switches
			// to blue for the text.
			bufferGraphics.fillRect(0,0,getWidth(),getHeight()-10);
			bufferGraphics.setColor(0x1b60fd); 

			for (byte i=0;i<5;i++) 
			{
				bufferGraphics.drawString(helpText[helpPage][i],0,4+i*10,Graphics.LEFT|Graphics.TOP);
			}
	
			System.gc();
		}

		if (showingCredits)
		{
			bufferGraphics.fillRect(0,0,getWidth(),getHeight()-10);
			bufferGraphics.setColor(0x1b60fd);
			bufferGraphics.drawString(creditsText[0][0],7,2,Graphics.LEFT|Graphics.TOP);
			bufferGraphics.drawString(creditsText[0][1],4,12,Graphics.LEFT|Graphics.TOP); 
			bufferGraphics.drawString(creditsText[0][2],4,22,Graphics.LEFT|Graphics.TOP);
			bufferGraphics.drawString(creditsText[0][3],11,32,Graphics.LEFT|Graphics.TOP);
			bufferGraphics.drawString(creditsText[0][4],15,42,Graphics.LEFT|Graphics.TOP);
			System.gc();
		}
	repaint();

	} // lopeta drawS
 

	

	private void createBuffer() {
		// Both offsets are 0 either way, so the buffer is always drawn at the top-left; the buffer
		// matches the canvas size.
		if (getWidth() > getHeight()) {
			offsetX = 0;
			offsetY = 0;
		}
		buffer = Image.createImage(getWidth(), getHeight());
		bufferGraphics = buffer.getGraphics();
	}	


	protected void keyPressed(int keyCode)
	{
		// Set once the game starts, so further presses do nothing while the game canvas takes
		// over.
		if (inputLocked) return;

		switch (keyCode) 
		{

			case FullCanvas.KEY_SOFTKEY2: 
				if (showingMenu)
				{
					// In this class the options are saved only here, when quitting from the menu;
					// leaving the options view does not write them.
					midlet.tallennaoptiot();
					midlet.quit();
				}
            	else if (showingOptions)
            	{
                	showingOptions=false;
					showingMenu=true;
					menuIndex=0;
					drawScreen();
            	}
				break;


			case FullCanvas.KEY_SOFTKEY1: 
				if (showingMenu) 
				{
					if (menuIndex==0)
					{
						// alkoi must be false before startApp runs, because startApp reads it to
						// build the game canvas instead of another title screen. The large images
						// are released first so the memory is free for the game.
						inputLocked=true;
						midlet.alkoi=false;
						
						recordImage=null; 
						optionsImage=null;
						listImage=null;
						titleImage=null;
						midlet.startApp();
					}
			
					else if (menuIndex==1)
					{
						showingMenu=false;
						showingOptions=true;
						// Options rows start at 2, matching the menuIndex values 2 to 4 tested in
						// the options branch.
						menuIndex=2;
						drawScreen();
					}

					else if (menuIndex==2 && !showingResults)  //records
					{
						// Reached only when results are not already showing; otherwise row 2
						// matches no branch and the method returns.
						showingMenu=false;
						showingOptions=false;
						showingResults=true; 
						drawScreen();
					}

					else if (menuIndex==3)
					{
						showingMenu=false;
						showingOptions=false;
						showingResults=false;
						showingHelp=true;
						drawScreen();
					}

					else if (menuIndex==4)
					{
						showingMenu=false;
						showingOptions=false;
						showingResults=false;
						showingHelp=false;
						showingCredits=true;
						drawScreen();
					}

					else return;

				}

 				else if (showingOptions)
				{

					if (menuIndex==2)
					{
						midlet.level();
						drawScreen();
					}

 					else if (menuIndex==3)
 					{
 						midlet.sound();
						drawScreen();
 					}

 					else if (menuIndex==4)
 					{
 						midlet.vibra();
						drawScreen();
 					}

 					else return;
               	}


				else 
				{
					// Any other state leads back to the menu. This includes the plain title screen
					// shown before the menu has been opened, so the first press is what opens it.
					if (showingResults)
					{
						showingResults=false;
						menuIndex=0;
					}
			
					else if (showingHelp)
					{
						showingHelp=false;
						menuIndex=0;
						helpPage=0;
					}
					
					else if (showingCredits)
					{
						showingCredits=false;
						menuIndex=0;
						creditsPage=0;
					}

					showingMenu=true;
					drawScreen(); 
				}
				
				break;  //softkey


		case -2: 												//alas

			// In the menu the index wraps from 4 to 0, in options from 4 to 2, and the results
			// view pins it at 2.
			menuIndex++;

			if (showingMenu && menuIndex>=5)
			{
				menuIndex=0;
			}

			else if (showingOptions && menuIndex>=5)
			{
				menuIndex=2;
			}

			else if (showingResults) 
			{
				menuIndex=2;
			}
			
			// drawScreen runs here for every view; help redraws a second time after changing its
			// page.
			drawScreen();
			
			if (showingHelp)
			{
				helpPage++;
				
				// helpPage stays within 0 to 3, the four pages of helpText.
				if (helpPage>3)
				{
					helpPage=3;
				}
				drawScreen();
			}
			
			else if (showingCredits)
			{
					drawScreen(); 
			}
			break;

		case -1: 												//ylos

			menuIndex--;

			// Moving up wraps from 0 to 4 in the menu and from 2 to 4 in options.
			if (showingMenu && menuIndex<=-1)
			{
				menuIndex=4;
			}

			else if (showingOptions && menuIndex<=1)
			{
				menuIndex=4;
			}

    		else if (showingResults) 
    		{
    			menuIndex=2;
    		}
			
			else 
			{
				if (showingHelp)
				{
					helpPage--;

					if (helpPage<0)
					{
						helpPage=0;
					}
				
					drawScreen();
					break;
				}

				else if (showingCredits)
				{

					// creditsText has a single page, so creditsPage is held at 0 and the redraw
					// shows the same text.
					creditsPage--;

					if (creditsPage<0) 
					{
						creditsPage=0;
					}

					drawScreen();
					break;
				}
			}
 			drawScreen();
			break;

			default: break;

		} //switch

	} //lopeta keyPressed

} //lopura
