package unnamed;

public interface DropListener {
    public void onDrop(int from, int to);
}
