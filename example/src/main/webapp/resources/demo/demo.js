document.title += ' (demo.js loaded)';
