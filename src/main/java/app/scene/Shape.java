package app.scene;

/**
 * A colour or texture group of a model whose chosen index is stored in the model's settings file
 * (ColorShape/TextureShape elements, XmlConfig.setColorShapes/setTextureShapes).
 */
public interface Shape {

    /** @return the index of the chosen colour or texture */
    int getIndex();
}
