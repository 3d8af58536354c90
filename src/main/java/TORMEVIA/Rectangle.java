/*
 * Box with public fields, used here for touch hit testing: setBounds stores position and size, and
 * contains tests a point against them.
 */
package TORMEVIA;

public class Rectangle {
    public int X;
    public int Y;
    public int WIDTH;
    public int HEIGHT;

    public Rectangle(){
    }

    public void setBounds(int x, int y,int width, int height){
        this.X = x;
        this.Y = y;
        this.WIDTH = width;
        this.HEIGHT = height;
    }

    public boolean contains(int x, int y){
        // Edges are inclusive, so a box at X 10 with WIDTH 5 accepts x from 10 through 15.
        if( (x >= this.X && x <= this.X + this.WIDTH) && (y >= this.Y && y <= this.Y + this.HEIGHT )){
            return true;
        }
        return false;
    }
}
