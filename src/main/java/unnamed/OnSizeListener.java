package unnamed;

public interface OnSizeListener {
    public void onSizeChanged(int w, int h);
}
