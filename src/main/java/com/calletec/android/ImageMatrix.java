/*
 * Mutable holder for an image's view state: a position, a scale, a center point and a second point
 * pair, each kept as plain floats. The class only stores and copies these values without deriving
 * any of them. set copies every field from another instance, so two instances can share values
 * without sharing the object.
 */
package com.calletec.android;

public class ImageMatrix
{
  private float _scale;
  private float _x;
  private float _y;
  private float center_x;
  private float center_y;
  private float double_x;
  private float double_y;

  /**
   * Starts at the origin with scale 1, the neutral state. The center and double points are zero.
   */
  public ImageMatrix()
  {
    _x = 0.0F;
    _y = 0.0F;
    _scale = 1.0F;
    center_x = 0.0F;
    center_y = 0.0F;
    double_x = 0.0F;
    double_y = 0.0F;
  }

  /**
   * The third argument becomes the scale, while the center and double points start at zero.
   */
  public ImageMatrix(float x, float y, float z)
  {
    center_x = 0.0F;
    center_y = 0.0F;
    double_x = 0.0F;
    double_y = 0.0F;
    _x = x;
    _y = y;
    _scale = z;
  }

  public float getScale()
  {
    return _scale;
  }

  public void setScale(float s) {
    _scale = s;
  }

  public float getX() {
    return _x;
  }

  public void setX(float x) {
    _x = x;
  }

  public float getY() {
    return _y;
  }

  public void setY(float y) {
    _y = y;
  }
  public float getCenterX() {
    return center_x;
  }

  public void setCenterX(float cur_center_x) {
    center_x = cur_center_x;
  }
  public float getCenterY() {
    return center_y;
  }

  public void setCenterY(float cur_center_y) {
    center_y = cur_center_y;
  }
  public float getDoubleX() {
    return double_x;
  }

  public void setDoubleX(float cur_double_x) {
    double_x = cur_double_x;
  }
  public float getDoubleY() {
    return double_y;
  }

  public void setDoubleY(float cur_double_y) {
    double_y = cur_double_y;
  }

  /**
   * Copies all seven fields, overwriting this instance's whole state.
   */
  public void set(ImageMatrix matrix) {
    _x = matrix._x;
    _y = matrix._y;
    _scale = matrix._scale;
    center_x = matrix.center_x;
    center_y = matrix.center_y;
    double_x = matrix.double_x;
    double_y = matrix.double_y;
  }
}
